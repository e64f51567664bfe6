/*
 * Shows the signed-in user's profile in a collapsing toolbar with a large picture, two tabs of
 * profile fragments, and a floating button that opens a sheet to change the picture, edit the
 * profile or log out. The picture comes from a locally saved cropped file when EcampusStateManager
 * holds one, otherwise from the server URL; once it loads, a Palette taken from it recolors the
 * button and dividers. A new picture goes picker or camera, then onActivityResult, beginCrop, the
 * Crop screen, handleCrop, and finally UploadProfilePic. mImageUri is the state that must survive
 * from starting the camera to its result.
 */
package solrifen.e_campus.ui;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import co.mobiwise.materialintro.animation.MaterialIntroListener;
import co.mobiwise.materialintro.shape.Focus;
import co.mobiwise.materialintro.shape.FocusGravity;
import co.mobiwise.materialintro.view.MaterialIntroView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.google.android.gcm.GCMRegistrar;
import com.gordonwong.materialsheetfab.MaterialSheetFab;
import com.gordonwong.materialsheetfab.MaterialSheetFabEventListener;
import com.squareup.picasso.Picasso;

import solrifen.e_campus.R;
import solrifen.e_campus.api.wrapperclass.constants.ApiConstants;
import solrifen.e_campus.preferences.EcampusStateManager;
import com.soundcloud.android.crop.Crop;
import solrifen.e_campus.utilities.UserUtilities;
import solrifen.e_campus.utilities.Utilities;

import java.io.File;
import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class MainActivityTry extends AppCompatActivity {

    /**
     * Sheet that opens from the floating button; onBackPressed closes it before the activity can
     * be left.
     */
    private MaterialSheetFab materialSheetFab;
    private CollapsingToolbarLayout mCollapsingToolbarLayout;
    /**
     * Status bar color saved when the sheet opens and restored when it closes. Below Lollipop it
     * is 0, and setting it does nothing there.
     */
    private int statusBarColor;
    /**
     * Positions in the R.array.profile_pics dialog list; the array's item order must match 0
     * choose, 1 take, 2 remove.
     */
    private final static int REMOVE_PICTURE = 2;
    private final static int TAKE_PICTURE = 1;
    private final static int CHOOSE_IMAGE = 0;
    /**
     * Request code by which onActivityResult tells the camera's result from the Crop library's
     * pick and crop results.
     */
    private final static int TAKE_PICTURE_INTENT = 1010;
    /**
     * Bundle key under which mImageUri is saved and restored.
     */
    private final static String IMAGE_URI = "image_uri";
    /**
     * Static, so the last palette color outlives this instance. updateBackground replaces it, and
     * it is passed to ColoredSnakBar for every snackbar here. It starts as ecampus_color's ARGB
     * value, as ColoredSnakBar takes a color and not a resource id.
     */
    private static int mFabColor = 0xFF1E88E5;
    private Fab mFloatingActionButton;
    private SquaredImageView mParallaxImageView;
    /**
     * Reset to -1 before each picture dialog, so that no item starts checked.
     */
    int selectedIndex = -1;
    private TabLayout tabLayout;
    /**
     * The MediaStore entry the camera writes into. It is set before the camera starts and read
     * when its result returns, so it must not be reassigned in between; it is kept in the saved
     * instance state, as the activity may be recreated while the camera is in front.
     */
    private Uri mImageUri;
    private EcampusStateManager mStateManager;

    private void generatePalette(boolean isFile, String uri) {

        if (isFile) {
            Picasso.with(this).load(new File(uri)).into(mParallaxImageView, new com.squareup.picasso.Callback() {
                @Override
                public void onSuccess() {
                    // The cast assumes Picasso has set a BitmapDrawable, which holds once
                    // onSuccess has been called.
                    Bitmap bitmap = ((BitmapDrawable) mParallaxImageView.getDrawable()).getBitmap();
                    Palette.from(bitmap)
                            .generate(new Palette.PaletteAsyncListener() {
                                @Override
                                public void onGenerated(Palette palette) {
                                    applyPalette(palette);
                                }
                            });
                }

                @Override
                public void onError() {

                }
            });

        } else {
            Picasso.with(this).load("http://" + uri).into(mParallaxImageView, new com.squareup.picasso.Callback() {
                @Override
                public void onSuccess() {
                    Bitmap bitmap = ((BitmapDrawable) mParallaxImageView.getDrawable()).getBitmap();
                    Palette.from(bitmap)
                            .generate(new Palette.PaletteAsyncListener() {
                                @Override
                                public void onGenerated(Palette palette) {
                                    applyPalette(palette);
                                }
                            });
                }

                @Override
                public void onError() {

                }
            });
        }


    }

    /**
     * The toolbar scrim colors come from resources and ignore the palette; only the button and the
     * dividers take the palette color. The postponed enter transition is released only after the
     * picture has been shown.
     */
    private void applyPalette(Palette palette) {

        int primary = getResources().getColor(R.color.ecampus_color_dim);
        int secondary = getResources().getColor(R.color.ecampus_color);

        mCollapsingToolbarLayout.setContentScrimColor(secondary);
        mCollapsingToolbarLayout.setStatusBarScrimColor(primary);
        updateBackground(palette);
        supportStartPostponedEnterTransition();
    }

    private void updateBackground(Palette palette) {
        // Falls back to colorAccent when the palette finds no vibrant swatch.
        int vibrantSwatch = palette.getVibrantColor(getResources().getColor(R.color.colorAccent));
        // Stored in the static field so that later snackbars use the same color as the button.
        mFabColor = vibrantSwatch;
        mFloatingActionButton.setRippleColor(vibrantSwatch);
        mFloatingActionButton.setBackgroundTintList(ColorStateList.valueOf(vibrantSwatch));
        findViewById(R.id.divider1).setBackgroundColor(vibrantSwatch);
        findViewById(R.id.divider2).setBackgroundColor(vibrantSwatch);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_try);
        mCollapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mStateManager = new EcampusStateManager(this);
        // On a fresh start there is no saved state, so the camera target is null until
        // displayCamera sets it.
        mImageUri = savedInstanceState == null ? null : (Uri) savedInstanceState.getParcelable(IMAGE_URI);
        mFloatingActionButton = (Fab) findViewById(R.id.fab);
        View sheetView = findViewById(R.id.card_view);
        View overlay = findViewById(R.id.overlay);
        int sheetColor = getResources().getColor(R.color.white);
        int fabColor = getResources().getColor(R.color.some_blue);

        // The sheet gets a white background and the button gets some_blue, until the palette
        // retints the button.
        materialSheetFab = new MaterialSheetFab<>(mFloatingActionButton, sheetView, overlay,
                sheetColor, fabColor);

        materialSheetFab.setEventListener(new MaterialSheetFabEventListener() {
            @Override
            public void onShowSheet() {
                // Save current status bar color
                statusBarColor = getStatusBarColor();
                // Set darker status bar color to match the dim overlay
                setStatusBarColor(getResources().getColor(R.color.ecampus_color_dim));
            }

            @Override
            public void onHideSheet() {
                // Restore status bar color
                setStatusBarColor(statusBarColor);
            }
        });

        mParallaxImageView = (SquaredImageView) findViewById(R.id.profile_pic_parallax);
        mParallaxImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changePp();
            }
        });
        findViewById(R.id.change_profile_pic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                materialSheetFab.hideSheet();
                changePp();
            }
        });
        findViewById(R.id.edit_profile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                materialSheetFab.hideSheet();
                editProfile();
            }
        });
        findViewById(R.id.logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                materialSheetFab.hideSheet();
                // Asks for confirmation. On yes it unregisters GCM, clears the login flag and the
                // saved image URL, and starts the login screen.
                new MaterialDialog.Builder(MainActivityTry.this)
                        .title(R.string.logout)
                        .content(R.string.are_logout)
                        .theme(Theme.LIGHT)
                        .dividerColorRes(R.color.white)
                        .typeface(Utilities.createTypeFace(MainActivityTry.this), Utilities.createTypeFace(MainActivityTry.this))
                        .widgetColorRes(R.color.some_blue_dark)
                        .positiveText(R.string.yes)
                        .negativeText(R.string.no)
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                super.onPositive(dialog);
                                GCMRegistrar.unregister(getApplicationContext());
                                Intent intent = new Intent(MainActivityTry.this, LoginSignUpActivity.class);
                                // CLEAR_TASK only takes effect together with NEW_TASK; together
                                // they empty the task, so Back cannot return here after logout.
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                EcampusStateManager stateManager = new EcampusStateManager(MainActivityTry.this);
                                stateManager.saveUserLoginState(false);
                                stateManager.saveImageUrl("");
                                startActivity(intent);
                            }

                        })
                        .positiveColorRes(R.color.some_blue_dark)
                        .show();
            }
        });
        // Adapter returning a profile fragment for each of the two tabs.
        TabsAdapter sectionsPagerAdapter = new TabsAdapter(getSupportFragmentManager());
        ViewPager viewPager = (ViewPager) findViewById(R.id.container);
        viewPager.setAdapter(sectionsPagerAdapter);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        // getImage holds the path of the last cropped local file, or an empty string when there is
        // none. In that case the server URL is used instead.
        String imageUrl = mStateManager.getImage();
        Log.v("Image uri", imageUrl);
        if (imageUrl.isEmpty()) {
            imageUrl = mStateManager.getImageUrl();
            generatePalette(false, imageUrl);
        } else {
            generatePalette(true, imageUrl);
        }

        // Intro for the floating button. It is built here but shown only from the picture intro's
        // click listener, so the two run one after the other.
        final MaterialIntroView.Builder floating = new MaterialIntroView.Builder(this)
                .setFocusGravity(FocusGravity.CENTER)
                .setFocusType(Focus.MINIMUM)
                .setDelayMillis(500)
                .enableFadeAnimation(true)
                .performClick(true)
                .dismissOnTouch(true)
                .setInfoText(getString(R.string.edit_profile_help))
                .setTarget(mFloatingActionButton)
                .setUsageId("floating_action_button_")
                .enableFadeAnimation(true);

        // First intro, which highlights the picture; clicking it chains on to the button's intro.
        new MaterialIntroView.Builder(this)
                .setFocusGravity(FocusGravity.CENTER)
                .setFocusType(Focus.MINIMUM)
                .setDelayMillis(500)
                .enableFadeAnimation(true)
                .setListener(new MaterialIntroListener() {
                    @Override
                    public void onUserClicked(String materialIntroViewId) {
                        floating.show();
                    }
                })
                .performClick(true)
                .dismissOnTouch(true)
                .setInfoText(getString(R.string.change_profile_pic_help))
                .setTarget(mParallaxImageView)
                .setUsageId("profile_image_")
                .enableFadeAnimation(true)
                .show();


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set on every resume, so a name saved in EditProfile shows on the return here.
        String firstName = mStateManager.getFirstName();
        String secondName = mStateManager.getSecondName();
        firstName = firstName.substring(0, 1).toUpperCase() + firstName.substring(1);
        secondName = secondName.substring(0, 1).toUpperCase() + secondName.substring(1);
        mCollapsingToolbarLayout.setTitle(firstName + " " + secondName);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(IMAGE_URI, mImageUri);
    }


    /**
     * Offers choose, take or remove. Picking and the camera both end in onActivityResult, while
     * removal runs as a background request.
     */
    private void changePp() {
        selectedIndex = -1;
        MaterialDialog.Builder mBuilder = new MaterialDialog.Builder(this)
                .title(R.string.profile_pic)
                .items(R.array.profile_pics)
                .theme(Theme.LIGHT)
                .dividerColorRes(R.color.some_blue_dark)
                .typeface(Utilities.createTypeFace(this), Utilities.createTypeFace(this))
                .contentColor(getResources().getColor(R.color.material_blue_grey_800))
                .widgetColorRes(R.color.some_blue_dark)
                .itemsCallbackSingleChoice(selectedIndex, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        switch (which) {
                            case CHOOSE_IMAGE:
                                Crop.pickImage(MainActivityTry.this);
                                break;
                            case TAKE_PICTURE:
                                displayCamera();
                                break;
                            case REMOVE_PICTURE:
                                new RemoveProfilePic().execute();
                                break;
                            default:
                                break;
                        }
                        // Returning true accepts the chosen item in the single-choice list.
                        return true;
                    }
                });
        mBuilder.show();
    }

    /**
     * Only the home arrow is handled here, and it acts like Back; every other item returns false.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean sucess = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                sucess = true;
                break;
            default:
                break;

        }
        return sucess;
    }

    /**
     * Creates an empty MediaStore entry first and asks the camera to write into it. Its Uri is
     * kept in mImageUri because the result intent cannot be relied on to carry it once
     * EXTRA_OUTPUT is set.
     */
    private void displayCamera() {

        mImageUri = getOutputMediaFile();
        Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        it.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
        startActivityForResult(it, TAKE_PICTURE_INTENT);
    }

    /**
     * Inserts a titled row into external images and returns its content Uri, which becomes the
     * camera's output target.
     */
    private Uri getOutputMediaFile() {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, "ECampus Profile pic");
        values.put(MediaStore.Images.Media.DESCRIPTION, "solrifen.ecampus");
        return getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored for all three requests; the crop's error result is shown.
        if (resultCode == RESULT_OK || resultCode == Crop.RESULT_ERROR) {
            try {
                if (requestCode == TAKE_PICTURE_INTENT) {

                    // The camera result is read from the remembered Uri, not from data.
                    beginCrop(mImageUri);

                } else if (requestCode == Crop.REQUEST_PICK) {
                    // The picker returns the chosen image's Uri in the result intent.
                    beginCrop(data.getData());
                } else if (requestCode == Crop.REQUEST_CROP) {
                    // Both RESULT_OK and RESULT_ERROR from the crop screen reach handleCrop, which
                    // tells them apart.
                    handleCrop(resultCode, data);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }

    /**
     * On success it decodes the cropped file, shows it, recolors from it, and saves its path as
     * the local picture that onCreate prefers. It then uploads the file. On a crop error it shows
     * the library's message in the current button color.
     */
    private void handleCrop(int resultCode, Intent result) {
        if (resultCode == RESULT_OK) {
            String uri = Crop.getOutput(result).getPath();
            File file = new File(uri);
            Bitmap bitmap = BitmapFactory.decodeFile(uri);
            mParallaxImageView.setImageBitmap(bitmap);
            Palette.from(bitmap)
                    .generate(new Palette.PaletteAsyncListener() {
                        @Override
                        public void onGenerated(Palette palette) {
                            applyPalette(palette);
                        }
                    });
            // This path is what onCreate later reads through getImage, so the cropped picture
            // shows even before the upload has finished.
            mStateManager.saveImage(uri);
            // Each crop rewrites the same file, so Picasso must not show the picture it kept of it.
            Picasso.with(this).invalidate(file);
            new UploadProfilePic().execute(file);
        } else if (resultCode == Crop.RESULT_ERROR) {

            Snackbar snackbar = Snackbar.make(mFloatingActionButton, Crop.getError(result).getMessage(), Snackbar.LENGTH_LONG);
            ColoredSnakBar.mainActivity(snackbar, mFabColor).show();
        }
    }

    /**
     * Every crop writes to the same cache file, "Profile Pics", as a square, replacing the
     * previous one; handleCrop therefore clears Picasso's copy of that file.
     */
    private void beginCrop(Uri source) {
        Uri destination = Uri.fromFile(new File(getCacheDir(), "Profile Pics"));
        Crop.of(source, destination).asSquare().start(this);
    }


    /**
     * With CLEAR_TOP, if EditProfile is already in the task, the activities above it are removed
     * instead of stacking another copy.
     */
    private void editProfile() {
        Intent intent = new Intent(this, EditProfile.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Returns 0 before Lollipop, where the window has no status bar color to read.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private int getStatusBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return getWindow().getStatusBarColor();
        }
        return 0;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setStatusBarColor(int statusBarColor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(statusBarColor);
        }
    }


    /**
     * The first Back closes an open sheet; only when the sheet is hidden does Back leave the
     * activity.
     */
    @Override
    public void onBackPressed() {
        if (materialSheetFab.isSheetVisible()) {
            materialSheetFab.hideSheet();
        } else {
            mStateManager.getUser(true);
            super.onBackPressed();
        }
    }

    /**
     * Two tabs: position 0 is titled personal and 1 others, each a ProfileFragment made for its
     * position.
     */
    class TabsAdapter extends FragmentPagerAdapter {
        public TabsAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Fragment getItem(int i) {
            return ProfileFragment.getInstance(i);
        }

        @Override
        public CharSequence getPageTitle(int position) {

            return position == 0 ? getString(R.string.personal) : getString(R.string.others);
        }
    }

    private class LoadProfilePic extends AsyncTask<String, Void, Bitmap> {
        private boolean mLocal;

        public LoadProfilePic(boolean local) {
            mLocal = local;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            Bitmap bit = null;
            try {
                if (!mLocal) {
                    bit = Picasso.with(MainActivityTry.this).load("http://" + params[0]).resize(200, 200).get();
                } else {
                    bit = BitmapFactory.decodeFile(params[0]);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            return bit;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            try {
                mParallaxImageView.setImageBitmap(result);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Posts the file as the multipart part "image", with the API key and user id headers. The
     * result is false when the server reports no error, true when it reports one, and null when
     * the request or the JSON parsing throws. On success the new image URL is saved both in
     * EcampusStateManager and in the cached user.
     */
    private class UploadProfilePic extends AsyncTask<File, Void, Boolean> {
        String sResponse, url = "";
        int errorCode = 0;

        public UploadProfilePic() {
            super();
            url = ApiConstants.MAIN_URL_V2 + ApiConstants.UPDATE_USER_IMAGE_URL;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(File... params) {
            // Stays null when an exception is thrown, and onPostExecute then shows nothing.
            Boolean b = null;
            try {
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(url);
                httpPost.addHeader("X-ECAMPUS-KEY", mStateManager.getApiKey());
                httpPost.addHeader(ApiConstants.X_ECAMPUS_ID, mStateManager.getUserID());
                MultipartEntity entity = new MultipartEntity();
                entity.addPart("image", new FileBody(params[0]));
                httpPost.setEntity(entity);
                HttpResponse response = httpClient.execute(httpPost);
                HttpEntity r_entity = response.getEntity();
                sResponse = EntityUtils.toString(r_entity);
                JSONObject obj = new JSONObject(sResponse);
                boolean error = obj.getBoolean(ApiConstants.ERROR);
                if (!error) {
                    // On either outcome sResponse is replaced by the server's message, which is
                    // the text the snackbar shows.
                    sResponse = obj.getString(ApiConstants.MESSAGE);
                    JSONObject userJson = obj.getJSONObject(ApiConstants.USER);
                    String profile_pic = userJson.getString(ApiConstants.IMAGE_URL);
                    mStateManager.saveImageUrl(profile_pic);
                    UserUtilities.getUser(MainActivityTry.this).setmProfilePic(profile_pic);
                    b = false;
                } else {
                    sResponse = obj.getString(ApiConstants.MESSAGE);
                    errorCode = obj.getInt(ApiConstants.ERROR_CODE);
                    b = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return b;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // A snackbar appears only when the server answered with valid JSON, whether that
            // answer reports success or an error.
            if (result != null) {
                Snackbar snackbar = Snackbar.make(mFloatingActionButton, sResponse, Snackbar.LENGTH_LONG);
                ColoredSnakBar.mainActivity(snackbar, mFabColor).show();
                if (errorCode == ApiConstants.APIKEY_ERROR) {
                }
            }
        }
    }

    /**
     * Asks the server to remove the picture. On success it returns the new image URL from the
     * server and clears the local file path, so that onCreate falls back to the URL; otherwise it
     * returns "". onPostExecute shows the message and reloads the picture when a URL came back.
     */
    private class RemoveProfilePic extends AsyncTask<Void, Void, String> {
        String sResponse;
        private int mErrorCode = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            String url = ApiConstants.MAIN_URL_V2 + ApiConstants.UPDATE_USER_IMAGE_URL_REMOVE;
            try {
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(url);
                httpPost.addHeader("X-ECAMPUS-KEY", mStateManager.getApiKey());
                httpPost.addHeader(ApiConstants.X_ECAMPUS_ID, mStateManager.getUserID());
                HttpResponse response = httpClient.execute(httpPost);
                HttpEntity r_entity = response.getEntity();
                sResponse = EntityUtils.toString(r_entity);
                JSONObject obj = new JSONObject(sResponse);
                // The message is read before the error flag, so it is shown for success and for
                // failure alike.
                sResponse = obj.getString(ApiConstants.MESSAGE);
                boolean error = obj.getBoolean(ApiConstants.ERROR);
                if (!error) {
                    JSONObject userJson = obj.getJSONObject(ApiConstants.USER);
                    String imageUrl = userJson.getString(ApiConstants.IMAGE_URL);
                    mStateManager.saveImageUrl(imageUrl);
                    // An empty local path makes onCreate load from the server URL next time.
                    mStateManager.saveImage("");
                    UserUtilities.getUser(MainActivityTry.this).setmProfilePic(imageUrl);
                    return imageUrl;
                } else {
                    mErrorCode = obj.getInt(ApiConstants.ERROR_CODE);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Snackbar snackbar = Snackbar.make(mFloatingActionButton, sResponse, Snackbar.LENGTH_LONG);
            ColoredSnakBar.mainActivity(snackbar, mFabColor).show();
            // A non-empty result is the server's image URL, without a scheme, which
            // generatePalette loads over the web.
            if (!result.isEmpty()) {
                generatePalette(false, result);
            } else {
                if (mErrorCode == ApiConstants.APIKEY_ERROR) {
                }
            }
        }
    }


}
