/*
 * Pairs a title text with a subtext for display; both are returned exactly as given.
 */
package solrifen.e_campus.models;

public class Personal {
    private String mTitleText;
    private String mSubText;

    public Personal(String titleText, String subText){
        mTitleText = titleText;
        mSubText = subText;
    }

    public String getTitle(){
        return mTitleText;
    }

    public String getSubText(){
        return mSubText;
    }
}
