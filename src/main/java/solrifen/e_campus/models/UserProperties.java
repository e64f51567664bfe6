package solrifen.e_campus.models;

/**
 * The user attribute model. This is the class that builds something like a "Phone" entry with its value.
 * Basically your name value model
 */

public class UserProperties {

    private String mPropertyName;
    private int mPropertyIcon;
    private String mPropertyValue;

    /**
     * The value comes before the icon.
     */
    public UserProperties(String name, String value, int propertyIcon){
        mPropertyName = name;
        mPropertyIcon = propertyIcon;
        mPropertyValue = value;
    }

    public int getPropertyIcon(){
        return mPropertyIcon;
    }

    public String getPropertyValue(){
        return mPropertyValue;
    }

    public String getmPropertyName() {
        return mPropertyName;
    }
}
