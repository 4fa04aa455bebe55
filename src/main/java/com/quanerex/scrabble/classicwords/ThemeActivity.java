/*
 * Builds and runs the theme shop screen. It loads the themes and marks which ones are owned from
 * SKUs stored locally, merging in SKUs reported by the other edition's content provider when that
 * app is signed with the same key, then lays the themes out as cards in a grid. Clicking a card
 * toggles an overlay with a preview button, which opens the game in preview mode, and a
 * buy-or-equip button. Billing results write the night theme's price and any owned SKUs into
 * shared preferences; reloadOwnedState reads them back into the shared themes list and
 * refreshThemeViews pushes that state into the existing cards, finding their parts by view tag. A
 * static helper also applies a theme's drawables to the game screen.
 */
package com.quanerex.scrabble.classicwords;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.GridLayout;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.quanerex.analytics.AnalyticsHelper;
import com.quanerex.inappbilling.BillingHelper;
import com.quanerex.inappbilling.BillingResult;
import com.quanerex.inappbilling.ProductInventory;
import com.quanerex.inappbilling.PurchaseInfo;
import com.quanerex.scrabble.classicwordsplus.R;
import com.quanerex.scrabble.util.ActivityTracker;
import com.quanerex.scrabble.util.BoardTheme;
import com.quanerex.scrabble.util.MyBaseActivity;
import com.quanerex.scrabble.util.ResourceManager;
import com.quanerex.scrabble.util.toast.AppToast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Activity shown as the theme shop; it is also the listener for purchase and inventory results
 * from the billing helper, so both callbacks update the same themes list and card views that the
 * click handlers use.
 */
public class ThemeActivity extends MyBaseActivity
        implements BillingHelper.OnPurchaseFinishedListener, BillingHelper.OnInventoryQueriedListener {

    /*const*/ private static final String TAG = "CW_ThemeActivity";
    /*const*/ private static final int RC_REQUEST = 11013;

    /**
     * Alias of this, so the anonymous listeners in onCreate and in the card builder can pass the
     * activity both as the launching context and as the billing result listener.
     */
    private ThemeActivity activity = this;
    private ResourceManager themeHelper;
    private Resources resources;
    /**
     * Ordered list of themes shared by the builders, listeners and billing callbacks; each card's
     * tag is the index of its theme in this list, so the list must not be reordered or resized
     * after buildThemeCards without rebuilding the cards.
     */
    private List<BoardTheme> themes;
    Snackbar snackbar;
    /**
     * Set to true only by a successful setup callback; until then the buy buttons of unowned
     * themes are shown disabled, onResume skips the inventory query and onDestroy skips disposal.
     */
    private boolean billingReady = false;
    BillingHelper billing;
    CoordinatorLayout coordinatorLayout;
    /**
     * Authority of the other edition's content provider: when IS_PLUS_VERSION is true it names the
     * package without the plus suffix, otherwise the one with it, so each edition queries the
     * other one for themes unlocked there.
     */
    public static final String ProviderUri =
            (AppFlags.IS_PLUS_VERSION) ? "content://com.quanerex.scrabble.classicwords" : "content://com.quanerex.scrabble.classicwordsplus";

    /*****************************************************************************************/
    /************************************* ACTIVITY SETUP ************************************/
    /*****************************************************************************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme);

        /* [0] Initialize our members */
        resources = getResources();
        themeHelper = ResourceManager.getInstance();
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.theme_mother_layout);
        ActivityTracker.track(this);

        /* [1] Initialize In App Billing */
        billing = new BillingHelper(this, "YOUR_BASE64_ENCODED_PUBLIC_KEY");
        // The callback may arrive before or after the cards below are built; refreshThemeViews
        // catches the NullPointerException raised when the themes list or the tagged card views
        // are not there yet, so an early callback only logs.
        billing.startSetup(new BillingHelper.OnSetupFinishedListener() {
            /*****************************************************************************************/
            /********************************** SETUP: on billing ready ******************************/
            /*****************************************************************************************/
            @Override
            public final void onSetupFinished(BillingResult result) {
                //Setup IAB
                if (!result.isSuccess()) {
                    Log.d(TAG, "Error while setting up In-App Billing: " + result);
                    AnalyticsHelper.logEvent(FirebaseAnalytics.getInstance(ThemeActivity.this),
                            "cannot_establish_iab", "IAB Setup Fail", Build.MODEL);
                    // The error snackbar has indefinite length and stays until dismissed;
                    // billingReady stays false, so the buy buttons of unowned themes remain
                    // disabled for the rest of this screen.
                    showSnackbar(resources.getString(R.string.theme_snackbar_error), true);
                } else {
                    //billing ready, so let's initial setup here
                    Log.d(TAG, "Setup successfully");
                    billingReady = true;
                    // Re-enables the buy buttons of unowned themes now that billingReady is true,
                    // without the hide animation, so open overlays stay as they are.
                    refreshThemeViews(false);
                    //ask price of all items that we have ready
                    try {
                        List<String> additionalSkuList = new ArrayList<>();
                        additionalSkuList.add(BoardTheme.NIGHT_THEME_SKU);
                        // Only the night theme SKU is queried; the result arrives in
                        // onInventoryQueried, which caches the price and ownership and refreshes
                        // the cards. If the helper is busy, the error is only logged and the
                        // cached price stays on screen.
                        billing.queryInventory(additionalSkuList, activity);
                    } catch (BillingHelper.HelperBusyException e) {
                        e.printStackTrace();
                        Log.d(TAG, "Error: helper is too busy to query all the items");
                    }
                }
            }
        }); // listener for the setup result



        /* [2] Init the toolbar to match the style of Material Design */
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // Without an action bar no up arrow is shown and onOptionsItemSelected never receives the
        // home item; the missing toolbar is only logged.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        } else {
            Crashlytics.log(1, TAG, "Cannot establish toolbar in Theme Activity");
        }

        /* [3] Load the themes (and their prices) */
        themes = loadThemes();

        /* [4] Begin building view */
        buildThemeCards();
    }

    /*****************************************************************************************/
    /********************************* CARD BUILDERS: load themes ****************************/
    /*****************************************************************************************/
    /**
     * Load all the available themes, and mark which ones have been owned and used
     */
    private List<BoardTheme> loadThemes() {
        // Load last fetched data available
        SharedPreferences preferences = getSharedPreferences("themes_cache_preferences", Context.MODE_PRIVATE);
        // Price cached by the last successful inventory query under the SKU itself as key; before
        // any query has succeeded, the unknown-price string from resources is shown instead.
        String nightPrice = preferences.getString(BoardTheme.NIGHT_THEME_SKU, resources.getString(R.string.theme_price_unknown));

        // Build the themes
        List<BoardTheme> themes = new ArrayList<>();
        // The default theme is built with price "0" and both flags true, while the night theme
        // gets the cached price and false for both flags; the later ownership and selection steps
        // then adjust these flags.
        final BoardTheme spring = new BoardTheme(
                this, BoardTheme.DEFAULT_THEME_SKU, "0", true, true); // default
        final BoardTheme night = new BoardTheme(this, BoardTheme.NIGHT_THEME_SKU, nightPrice, false, false);
        // Insertion order fixes each theme's index, and that index becomes its card tag and the
        // key that refreshThemeViews and ThemeClickListener use to find it.
        themes.add(spring);
        themes.add(night);
        // Mark which themes have been purchased
        applyOwnedThemes(themes);

        // Force the current theme to be selected
        BoardTheme currentSelectedTheme = BoardTheme.loadCurrent(this);
        // selectTheme clears the in-use flag on every theme before setting it on the match, so
        // after this loop only the saved current theme is in use; if nothing matches, the flags
        // stay as the constructors set them.
        for (BoardTheme theme : themes) {
            if (currentSelectedTheme.isSameAs(theme)) {
                selectTheme(theme, themes);
            }
        }

        // Ask the other version of the app which themes were unlocked there
        Cursor cursor = null;
        // Any exception while resolving or querying the provider is logged and leaves cursor null,
        // which the next step treats the same as a missing app.
        try {
            Log.d(TAG, "Trying to get unlckd themes from other version");
            Uri providerUri = Uri.parse(ProviderUri);
            // The query is made only when the authority resolves to an installed provider whose
            // package passes the signature check, so a provider of another package using the same
            // authority is not queried.
            if (isSignedWithSameKey(providerUri.getAuthority())) {
                cursor = getContentResolver().query(providerUri, null, null, null, null);
            }
        } catch (Exception e) {
            Crashlytics.log(Log.DEBUG, TAG, "Unexpected error: could not get Content Provider");
        }

        if (cursor == null) {
            // Either there is no installed app or content provider was not used by that app
            Crashlytics.log(Log.DEBUG, TAG, "Content Provider call returned a NULL cursor (app not installed?)");
        } else {
            try {
                // Fallback used when no owned set has been stored yet: a set holding only the
                // default SKU.
                Set<String> defaultKeys = new HashSet<>();
                defaultKeys.add(BoardTheme.DEFAULT_THEME_SKU);
                Set<String> ownedKeys = preferences.getStringSet("owned_themes_product_id", defaultKeys);
                Set<String> newKeys = new HashSet<>();

                // the keys provided belong to the other version, so we transform them to our version before applying
                while (cursor.moveToNext()) {
                    // Column 0 of each row holds one SKU unlocked in the other edition, in that
                    // edition's naming.
                    String otherKey = cursor.getString(0);
                    Log.d(TAG, "Found unlckd SKU in other version of CW: cursor string: " + otherKey);

                    // replaceAll treats OTHER_VERSION_KEY as a regular expression and replaces
                    // every occurrence, turning the other edition's SKU into the matching SKU of
                    // this edition before it is stored.
                    String transformed = otherKey.replaceAll(BoardTheme.OTHER_VERSION_KEY, BoardTheme.OWN_VERSION_KEY);
                    Log.d(TAG, "transformed SKU: " + transformed);
                    newKeys.add(transformed);
                }
                // Storage is only written when the other edition reported at least one SKU; the
                // written set is the union with the stored keys, so nothing owned here is dropped,
                // and building a fresh set leaves the instance returned by getStringSet
                // unmodified.
                if (newKeys.size() > 0) {
                    // add the previous purchases, then re-apply
                    newKeys.addAll(ownedKeys);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putStringSet("owned_themes_product_id", newKeys);
                    editor.apply();
                    // apply() updates the in-memory preferences at once, so this second
                    // applyOwnedThemes call already reads the merged set even though the disk
                    // write may still be pending.
                    applyOwnedThemes(themes);
                }
            } catch (Exception e) {
                Crashlytics.logException(e);
            } finally {
                // Closed in finally so the cursor is released even when reading a row or writing
                // preferences throws.
                cursor.close();
            }
        }
        return themes;
    }

    /**
     * Returns true only when some installed package declares the authority and PackageManager
     * reports SIGNATURE_MATCH between it and this package; an unknown authority makes
     * resolveContentProvider return null, which gives false.
     */
    private boolean isSignedWithSameKey(String authority) {
        PackageManager pm = getPackageManager();
        ProviderInfo info = pm.resolveContentProvider(authority, 0);
        return info != null
                && pm.checkSignatures(getPackageName(), info.packageName) == PackageManager.SIGNATURE_MATCH;
    }

    /**
     * Marks each theme whose SKU is in the stored owned set; it only ever sets owned and never
     * clears it, so repeated calls only add. If the stored set exists but is empty, no theme is
     * marked, because the default-SKU fallback applies only when nothing is stored under the key.
     */
    private void applyOwnedThemes(List<BoardTheme> themes) {
        SharedPreferences preferences = getSharedPreferences("themes_cache_preferences", Context.MODE_PRIVATE);
        Set<String> defaultOwnedKeys = new HashSet<>();
        defaultOwnedKeys.add(BoardTheme.DEFAULT_THEME_SKU);  // We should always own a default theme
        Set<String> ownedKeys = preferences.getStringSet("owned_themes_product_id", defaultOwnedKeys);
        for (String key : ownedKeys) {
            for (BoardTheme theme : themes) {
                if (theme.getSku().equals(key)) theme.setOwned();
            }
        }
    }


    /*****************************************************************************************/
    /********************************* CARD BUILDERS: build cards ****************************/
    /*****************************************************************************************/
    private void buildThemeCards() {

        // ********************************* [1] GET DIMENSIONS OF EACH VIEW **********************************/
        float cardMarginLeft = resources.getDimension(R.dimen.theme_card_margin_left);
        // getDimension returns pixel values as floats; they are cast to int only when set as
        // margins or sizes, which truncates any fraction.
        float cardMarginTop = resources.getDimension(R.dimen.theme_card_margin_top);
        float cardMarginRight = resources.getDimension(R.dimen.theme_card_margin_right);
        float cardMarginBottom = resources.getDimension(R.dimen.theme_card_margin_bottom);
        float coverImageMarginLeft = resources.getDimension(R.dimen.theme_cover_image_margin_left);
        float coverImageMarginTop = resources.getDimension(R.dimen.theme_cover_image_margin_top);
        float coverImageMarginRight = resources.getDimension(R.dimen.theme_cover_image_margin_right);
        float nameWrapperMarginTop = resources.getDimension(R.dimen.theme_name_wrapper_margin_top);
        float iconMarginRight = resources.getDimension(R.dimen.theme_icon_margin_right);
        float priceMarginTop = resources.getDimension(R.dimen.theme_price_margin_top);
        float priceMarginBottom = resources.getDimension(R.dimen.theme_price_margin_bottom);
        float buttonsMarginLeft = resources.getDimension(R.dimen.theme_buttons_margin_left);
        float buttonsMarginTop = resources.getDimension(R.dimen.theme_buttons_margin_top);
        float buttonsMarginRight = resources.getDimension(R.dimen.theme_buttons_margin_right);
        float previewMarginLeft = resources.getDimension(R.dimen.theme_preview_margin_left);
        float previewMarginRight = resources.getDimension(R.dimen.theme_preview_margin_right);
        float previewMarginBottom = resources.getDimension(R.dimen.theme_preview_margin_bottom);
        float buyMarginLeft = resources.getDimension(R.dimen.theme_buy_margin_left);
        float buyMarginTop = resources.getDimension(R.dimen.theme_buy_margin_top);
        float buyMarginRight = resources.getDimension(R.dimen.theme_buy_magin_right);
        float themeNameSize = resources.getDimension(R.dimen.theme_title_text_size);
        float priceTextSize = resources.getDimension(R.dimen.theme_price_text_size);

        // ****************************************** [2] BUILD THE VIEW ***************************************/
        GridLayout gridLayout = (GridLayout) findViewById(R.id.theme_activity_gridlayout);
        // Cleared first so that a repeated build, such as the debug reset, replaces the cards
        // instead of appending a second set.
        gridLayout.removeAllViews();

        // Construct the Grid Layout
        int columnCount = (resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) ? 3 : 2;
        // Three columns in landscape orientation, two otherwise; columnCount also divides the
        // display width below.
        gridLayout.setColumnCount(columnCount);

        // Build theme cards
        ThemeClickListener themeListener = new ThemeClickListener();
        for (final BoardTheme theme : themes) {

            // Create the View
            LinearLayout listItem = new LinearLayout(this);
            // The card wrapper is the view that carries the index tag, the click listener and the
            // state background; refreshThemeViews and ThemeClickListener locate every other part
            // of a card by searching inside it.
            RelativeLayout cardWrapper = new RelativeLayout(this); // this is our "theme card"
            LinearLayout cardContent = new LinearLayout(this);
            LinearLayout buttons = new LinearLayout(this);
            LinearLayout buttonsWrapper = new LinearLayout(this);
            ImageView coverImage = new ImageView(this);
            RelativeLayout nameWrapper = new RelativeLayout(this);
            TextView nameText = new TextView(this);
            AppCompatImageView icon = new AppCompatImageView(this);
            TextView price = new TextView(this);

            // Column width comes from the display width divided by the column count, e.g. a 1080
            // px wide display gives 540 px columns with two columns and 360 px with three.
            int gridWidth = getWindowManager().getDefaultDisplay().getWidth();
            int columnWidth = (int) ((float) gridWidth / columnCount);

            // Scale the cover image height to the column width left once the card
            // and cover image margins (left and right) are removed
            Bitmap originalBitmap = BitmapFactory.decodeResource(resources, theme.getCoverImage());
            // The bitmap is decoded only to read its aspect ratio, height over width.
            float imageScaleRatio = (float) originalBitmap.getHeight() / originalBitmap.getWidth();
            // Example: a 1080 px display with two columns, card and cover margins summing to 40 px
            // and a 400x300 cover give ratio 0.75, usable width 540 - 40 = 500 and height 375; the
            // buttons overlay gets this height so it covers the cover image.
            int resizeHeight = (int) (imageScaleRatio * ((float) gridWidth / columnCount
                    - (cardMarginLeft + cardMarginRight + coverImageMarginLeft + coverImageMarginRight)));

            // Configure the list item view
            LinearLayout.LayoutParams listItem_params =
                    new LinearLayout.LayoutParams(columnWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            listItem.setLayoutParams(listItem_params);

            // Configure the card wrapper view
            LinearLayout.LayoutParams cardWrapper_params =
                    new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            cardWrapper_params.setMargins(
                    (int) cardMarginLeft, (int) cardMarginTop,
                    (int) cardMarginRight, (int) cardMarginBottom);
            cardWrapper.setLayoutParams(cardWrapper_params);
            // Mark each themeCards by setting their tag as their index
            cardWrapper.setTag(themes.indexOf(theme));
            // The index tag set just above is an Integer; findViewWithTag compares tags with
            // equals, so refreshThemeViews finds the card again by boxing the same index from the
            // themes list.
            cardWrapper.setOnClickListener(themeListener);
            // Make sure we can see
            if (theme.isInUse()) {
                // The in-use background marks the equipped theme; ThemeClickListener and
                // refreshThemeViews restore the same two drawables from the theme's state.
                cardWrapper.setBackgroundDrawable(ResourceManager.getDrawable(R.drawable.theme_in_use_background));
            } else {
                cardWrapper.setBackgroundDrawable(ResourceManager.getDrawable(R.drawable.theme_normal_background));
            }

            // Configure the inner view
            cardContent.setLayoutParams(new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            cardContent.setOrientation(LinearLayout.VERTICAL);

            // Configure the buttons
            buttons.setOrientation(LinearLayout.HORIZONTAL);
            // The overlay is sized to resizeHeight and placed in the card's RelativeLayout with
            // the button margins, so it lies over the cover image rather than below it.
            RelativeLayout.LayoutParams buttons_params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, resizeHeight);
            buttons_params.setMargins((int) buttonsMarginLeft,
                    (int) buttonsMarginTop, (int) buttonsMarginRight, 0);
            buttons.setLayoutParams(buttons_params);
            // The buttons cover the theme cover image,
            // so their height matches the height of the theme cover image
            buttons.setBackgroundDrawable(ResourceManager.getDrawable(R.drawable.theme_buttons_shadow_background));
            // The buttons is initially invisible, and will only be shown once an item was selected
            buttons.setTag("buttons_tag");

            // Left column
            buttonsWrapper.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams buttonsWrapper_params =
                    new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            buttonsWrapper_params.gravity = Gravity.CENTER_VERTICAL;
            buttonsWrapper.setLayoutParams(buttonsWrapper_params);

            // Button 1: preview
            Button thumbnail = new Button(this);
            // Preview button; its text size reuses the price text size, like the buy button.
            thumbnail.setAllCaps(false);
            thumbnail.setText(R.string.theme_button_title_preview);
            thumbnail.setTextSize(TypedValue.COMPLEX_UNIT_PX, priceTextSize);
            thumbnail.setTextColor(Color.WHITE);
            thumbnail.setBackgroundDrawable(ResourceManager.getDrawable(R.drawable.theme_preview_button_background));
            LinearLayout.LayoutParams thumbnail_params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            thumbnail_params.setMargins((int) previewMarginLeft, 0,
                    (int) previewMarginRight, (int) previewMarginBottom);
            thumbnail_params.gravity = Gravity.CENTER_HORIZONTAL;
            thumbnail.setLayoutParams(thumbnail_params);
            // Opens GameActivity in preview mode with this theme as an extra; the theme compiles
            // as an Intent extra, so BoardTheme is Serializable or Parcelable. The click itself
            // neither saves nor equips anything.
            thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    Intent gameIntent = new Intent(getBaseContext(), GameActivity.class);
                    gameIntent.putExtra("key_game_preview_mode", true);
                    gameIntent.putExtra("key_game_preview_theme", theme);
                    Crashlytics.log(Log.DEBUG, TAG, "GameActivity will be launched (Preview mode)");
                    startActivity(gameIntent);
                }
            });

            // Button 2: buy
            Button buy = new Button(this);
            buy.setAllCaps(false);
            // The tag lets refreshThemeViews find this one button later and turn it into a buy,
            // equip or hidden button as the theme's state changes.
            buy.setTag("buyoruse_tag");
            buy.setText(theme.getPrice());
            buy.setTextSize(TypedValue.COMPLEX_UNIT_PX, priceTextSize);
            buy.setTextColor(Color.WHITE);
            buy.setBackgroundDrawable(ResourceManager.getDrawable(R.drawable.theme_buy_button_background));
            // Order matters: an in-use theme hides the button, an owned theme turns it into an
            // equip button, and an unowned theme keeps its price label and stays disabled until
            // billing is ready.
            if (theme.isInUse()) {
                buy.setVisibility(View.GONE);
            } else if (theme.isOwned()) {
                buy.setText(resources.getString(R.string.theme_button_title_equipe));
                buy.setBackgroundDrawable(ResourceManager.getDrawable(R.drawable.theme_preview_button_background));
            } else {
                if (!billingReady) disableButton(buy);
            }
            LinearLayout.LayoutParams buy_params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            buy_params.setMargins((int) buyMarginLeft, (int) buyMarginTop, (int) buyMarginRight, 0);
            buy_params.gravity = Gravity.CENTER_HORIZONTAL;
            buy.setLayoutParams(buy_params);
            // The state is read when the click happens, not when the card was built, so after a
            // purchase or an inventory update the same button equips instead of buying.
            buy.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // Owned themes get equipped, the others get purchased
                    if (theme.isOwned()) {
                        // Equipping saves the theme as current, refreshes all cards with the hide
                        // animation for the in-use card's buttons and shows a snackbar with the
                        // theme's name.
                        selectTheme(theme, themes);
                        refreshThemeViews(true);
                        showSnackbar(String.format(resources.getString(R.string.theme_snackbar_theme_change),
                                theme.getName()), false);
                    } else {
                        try {
                            // The result arrives in onPurchaseFinished because the activity is
                            // passed as the listener; if the helper is busy the error is only
                            // logged and the click has no other effect.
                            billing.launchPurchaseFlow(activity, theme.getSku(), activity, "");
                        } catch (BillingHelper.HelperBusyException e) {
                            e.printStackTrace();
                            Log.d(TAG, "Purchase Failed because helper is too busy!");
                        }
                    }
                }
            });

            // Cover Image
            coverImage.setImageResource(theme.getCoverImage());
            // Configure the ImageView
            LinearLayout.LayoutParams coverImage_params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            coverImage_params.setMargins((int) coverImageMarginLeft,
                    (int) coverImageMarginTop, (int) coverImageMarginRight, 0);
            coverImage.setLayoutParams(coverImage_params);
            coverImage.setAdjustViewBounds(true);

            // Wrapper for the title and the state icon, placed below the cover image inside
            // cardContent.
            LinearLayout.LayoutParams nameWrapper_params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            nameWrapper_params.setMargins(0, (int) nameWrapperMarginTop, 0, 0);
            nameWrapper.setLayoutParams(nameWrapper_params);

            // The lock icon
            icon.setTag("icon_tag");
            // The icon ends on the last matching state: locked by default, open lock if owned,
            // check mark if in use.
            icon.setImageResource(R.drawable.ic_lock_black_24dp);
            if (theme.isOwned()) {
                icon.setImageResource(R.drawable.ic_lock_open_black_24dp);
            }
            if (theme.isInUse()) {
                icon.setImageResource(R.drawable.ic_done_black_24dp);
            }

            // Configure the ImageView
            RelativeLayout.LayoutParams icon_params = new RelativeLayout.LayoutParams(
                    (int) themeNameSize, (int) themeNameSize);
            icon_params.setMargins(0, 0, (int) iconMarginRight, 0);
            // Places the icon left of the sibling whose id is R.id.rack; nameText below is given
            // that id, and each card's nameWrapper is its own RelativeLayout, so the rule resolves
            // to this card's title.
            icon_params.addRule(RelativeLayout.LEFT_OF, R.id.rack);
            icon.setLayoutParams(icon_params);
            icon.setAdjustViewBounds(true);

            // Configure the Title
            nameText.setId(R.id.rack);
            nameText.setTextColor(ResourceManager.getColor(R.color.primary_text_color));
            nameText.setIncludeFontPadding(false);
            nameText.setText(theme.getName());
            nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, themeNameSize);
            nameText.setTypeface(Typeface.DEFAULT_BOLD);
            // Configure the text view
            RelativeLayout.LayoutParams nameText_params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            nameText_params.setMargins(0, 0, 0, 0);
            // The title is pinned to the top and centred horizontally; the icon follows it through
            // the LEFT_OF rule.
            nameText_params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            nameText_params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            nameText.setLayoutParams(nameText_params);

            // Configure the Price
            price.setTag("price_tag");
            // The price label uses the same precedence as the icon: in use overrides owned, and
            // owned overrides the price text.
            price.setTextColor(ResourceManager.getColor(R.color.secondary_text_color));
            price.setIncludeFontPadding(false);
            // Text according to the state of the themes
            if (theme.isOwned()) {
                price.setText(resources.getString(R.string.theme_state_owned));
            } else {
                price.setText(theme.getPrice());
            }
            if (theme.isInUse()) {
                price.setText(resources.getString(R.string.theme_state_in_use));
            }

            // Continue configuration
            price.setTextSize(TypedValue.COMPLEX_UNIT_PX, priceTextSize);
            LinearLayout.LayoutParams price_params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            price_params.setMargins(0, (int) priceMarginTop, 0, (int) priceMarginBottom);
            price_params.gravity = Gravity.CENTER_HORIZONTAL;
            price.setLayoutParams(price_params);

            // [IMPORTANT] Add views to the grid layout
            gridLayout.addView(listItem);

            // Nesting: grid, list item, card wrapper; inside the card wrapper cardContent is added
            // before buttons, so the overlay is drawn above the cover image.
            listItem.addView(cardWrapper);

            cardWrapper.addView(cardContent);
            cardWrapper.addView(buttons);

            buttons.addView(buttonsWrapper);
            buttonsWrapper.addView(thumbnail);
            buttonsWrapper.addView(buy);

            cardContent.addView(coverImage);
            cardContent.addView(nameWrapper);
            nameWrapper.addView(nameText);
            nameWrapper.addView(icon);
            cardContent.addView(price);

            // The overlay is hidden after being attached; ThemeClickListener shows it with the
            // in-animation when the card is clicked.
            buttons.setVisibility(View.GONE); // The buttons will popup from the screen
        }
    }

    /**
     * Marks the given theme as the one in use, clears the in-use state of all the others,
     * and saves it as the current theme.
     *
     * @param theme  The theme that is now being used
     * @param themes Current state
     */
    protected final void selectTheme(BoardTheme theme, List<BoardTheme> themes) {
        // After this call the given theme is the only one in the list marked in use; saveAsCurrent
        // persists it, and loadThemes and reloadOwnedState select the theme returned by
        // BoardTheme.loadCurrent.
        for (BoardTheme aTheme : themes) aTheme.setInUse(false);
        theme.setInUse(true);
        theme.saveAsCurrent(getBaseContext());
    }

    /**
     * Re-syncs every existing card with the current owned and in-use flags and with billingReady,
     * finding parts by tag instead of rebuilding; playAnimation additionally hides the in-use
     * card's overlay with the out-animation.
     */
    protected final void refreshThemeViews(boolean playAnimation) {
        Log.d(TAG, "Update the Themes Display!");
        try {
            View rootView = activity.getWindow().getDecorView().getRootView();

            for (BoardTheme theme : themes) {
                // Each card is tagged with the index of its theme
                View themeView = rootView.findViewWithTag(themes.indexOf(theme));
                if (theme.isInUse()) {
                    TextView price = (TextView) themeView.findViewWithTag("price_tag");
                    price.setText(resources.getString(R.string.theme_state_in_use));
                    AppCompatImageView icon = (AppCompatImageView) themeView.findViewWithTag("icon_tag");
                    icon.setImageResource(R.drawable.ic_done_black_24dp);

                    ((Button) themeView.findViewWithTag("buyoruse_tag")).setEnabled(true);
                    // The button is enabled first, since it may have been disabled while billing
                    // was not ready, then hidden because an equipped theme needs no buy or equip
                    // button.
                    themeView.findViewWithTag("buyoruse_tag").setVisibility(View.GONE);
                    themeView.setBackgroundDrawable(
                            ResourceManager.getDrawable(R.drawable.theme_in_use_background));
                    // The overlay is hidden only when animating, i.e. after an equip or a
                    // purchase; an inventory refresh leaves open overlays as they are.
                    if (playAnimation) hideButtons(themeView.findViewWithTag("buttons_tag"));

                } else if (theme.isOwned()) {
                    TextView price = (TextView) themeView.findViewWithTag("price_tag");
                    price.setText(resources.getString(R.string.theme_state_owned));
                    AppCompatImageView icon = (AppCompatImageView) themeView.findViewWithTag("icon_tag");
                    icon.setImageResource(R.drawable.ic_lock_open_black_24dp);

                    ((Button) themeView.findViewWithTag("buyoruse_tag")).setEnabled(true);
                    // Restores the equip styling and text, undoing the disabled look that
                    // disableButton may have applied earlier.
                    themeView.findViewWithTag("buyoruse_tag")
                            .setBackgroundDrawable(ResourceManager.getDrawable(R.drawable.theme_preview_button_background));
                    Button buyoruse = (Button) themeView.findViewWithTag("buyoruse_tag");
                    buyoruse.setText(resources.getString(R.string.theme_button_title_equipe));
                    themeView.findViewWithTag("buyoruse_tag").setVisibility(View.VISIBLE);
                    themeView.setBackgroundDrawable(
                            ResourceManager.getDrawable(R.drawable.theme_normal_background));
                } else {
                    //nonowned and disabled

                    TextView price = (TextView) themeView.findViewWithTag("price_tag");
                    price.setText(theme.getPrice());
                    AppCompatImageView icon = (AppCompatImageView) themeView.findViewWithTag("icon_tag");
                    icon.setImageResource(R.drawable.ic_lock_black_24dp);
                    // An unowned theme's buy button is enabled only once billing is ready;
                    // otherwise it is greyed out again.
                    if (billingReady) {
                        ((Button) themeView.findViewWithTag("buyoruse_tag")).setEnabled(true);
                    } else {
                        disableButton(((Button) themeView.findViewWithTag("buyoruse_tag")));
                    }

                    themeView.findViewWithTag("buyoruse_tag")
                            .setBackgroundDrawable(ResourceManager.getDrawable(R.drawable.theme_buy_button_background));
                    Button buyoruse = (Button) themeView.findViewWithTag("buyoruse_tag");
                    buyoruse.setText(theme.getPrice());
                    themeView.findViewWithTag("buyoruse_tag").setVisibility(View.VISIBLE);
                    themeView.setBackgroundDrawable(
                            ResourceManager.getDrawable(R.drawable.theme_normal_background));
                }
            }
        } catch (NullPointerException e) {
            // Any missing tagged view, or a themes list not yet loaded, ends the whole refresh
            // here; the cards not yet reached keep their old state.
            Crashlytics.log(1, TAG, "Error while updating UI of Theme Activity");
            e.printStackTrace();
            Log.e(TAG, "Error while updating UI of Theme Activity.");
        }
    }

    /*****************************************************************************************/
    /********************************* BILLING: setup and handle responses **********************/
    /*****************************************************************************************/

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results with RC_REQUEST are forwarded to the billing helper; other request codes
        // are ignored here and super is not called.
        if (requestCode == RC_REQUEST) {
            // Pass on the activity result to the helper for handling
            Log.d(TAG, "Purchase Result: " + resultCode);
            billing.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Refresh prices and purchases once billing is ready
        if (billingReady) {
            // Re-queries on each resume once setup has succeeded, so ownership and price are
            // refreshed when returning to this screen; a resume before setup finishes skips this,
            // and the setup callback runs its own query.
            List<String> additionalSkuList = new ArrayList<>();
            additionalSkuList.add(BoardTheme.NIGHT_THEME_SKU);
            try {
                billing.queryInventory(additionalSkuList, this);
            } catch (BillingHelper.HelperBusyException e) {
                e.printStackTrace();
                Log.d(TAG, "Query failed because helper is too busy");
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // destroy our IAB if we already created
        if (billing != null && billingReady) {
            // The helper is disposed only when setup succeeded; if it is busy, forceDispose is
            // used instead, and billing is set to null on both paths.
            try {
                billing.dispose();
                billing = null;
            } catch (BillingHelper.HelperBusyException e) {
                e.printStackTrace();
                billing.forceDispose();
                billing = null;
            }
        }

    }

    // Handle action bar clicks
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home (the up arrow) finishes the activity; every item returns true, marking it handled.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return true;
    }

    /*****************************************************************************************/
    /**************************************** HELPERS ****************************************/
    /*****************************************************************************************/

    private static void disableButton(Button button) {
        // Greys out a buy button; refreshThemeViews reverses this by re-enabling it and resetting
        // its background.
        button.setEnabled(false);
        button.setBackgroundDrawable(
                ResourceManager.getDrawable(R.drawable.theme_disable_button_background));
    }

    /**
     * Visibility is set to GONE before the out-animation starts, so the visibility checks in
     * ThemeClickListener treat the overlay as closed at once.
     */
    private void hideButtons(View buttons) {
        buttons.setVisibility(View.GONE);
        buttons.startAnimation(
                AnimationUtils.loadAnimation(this, R.anim.anim_theme_buttons_out));
    }

    /*****************************************************************************************/
    /********************************* GAME: apply theme *************************************/
    /*****************************************************************************************/

    public static void applyThemeToGame(BoardTheme theme, GameActivity activity) {
        // Static so GameActivity can style itself from a BoardTheme without this activity; the
        // getInstance result is discarded. Every lookup assumes the game layout contains the id,
        // otherwise findViewById returns null and the call throws.
        ResourceManager.getInstance();
        activity.findViewById(R.id.motherlayout).setBackgroundDrawable(
                ResourceManager.getDrawable(theme.getBackgroundDrawable()));
        activity.findViewById(R.id.definition).setBackgroundDrawable(
                ResourceManager.getDrawable(theme.getDefinitionDrawable()));
        activity.findViewById(R.id.rack).setBackgroundDrawable(
                ResourceManager.getDrawable(theme.getRackDrawable()));
        activity.findViewById(R.id.layoutScores).setBackgroundDrawable(
                ResourceManager.getDrawable(theme.getScoresDrawable()));

        activity.findViewById(R.id.btn_shuffle).setBackgroundDrawable(
                ResourceManager.getDrawable(theme.getShuffleButtonDrawable()));
        // Padding is set after the background because setting a background drawable can replace
        // the view's padding with the drawable's own padding.
        activity.findViewById(R.id.btn_shuffle).setPadding(
                ResourceManager.getButtonPadding(), ResourceManager.getButtonPadding(),
                ResourceManager.getButtonPadding(), ResourceManager.getButtonPadding());
        // Recall, renew, pass, play, teacher and options share the theme's one button drawable;
        // only shuffle has its own drawable and padding.
        activity.findViewById(R.id.btn_recall).setBackgroundDrawable(
                ResourceManager.getDrawable(theme.getButtonDrawable()));
        activity.findViewById(R.id.btn_renew).setBackgroundDrawable(
                ResourceManager.getDrawable(theme.getButtonDrawable()));
        activity.findViewById(R.id.btn_pass).setBackgroundDrawable(
                ResourceManager.getDrawable(theme.getButtonDrawable()));
        activity.findViewById(R.id.btn_play).setBackgroundDrawable(
                ResourceManager.getDrawable(theme.getButtonDrawable()));
        activity.findViewById(R.id.btn_teacher).setBackgroundDrawable(
                ResourceManager.getDrawable(theme.getButtonDrawable()));
        activity.findViewById(R.id.btn_options).setBackgroundDrawable(
                ResourceManager.getDrawable(theme.getButtonDrawable()));
    }
    /*****************************************************************************************/
    /**************************************** SNACKBAR ***************************************/
    /*****************************************************************************************/

    private void showSnackbar(String message, boolean isErrorSnackbar) {
        // Error messages stay until dismissed, others show for the long duration; the field keeps
        // only the latest snackbar, replaced on each call.
        if (isErrorSnackbar) {
            snackbar = Snackbar.make(coordinatorLayout, message, Snackbar.LENGTH_INDEFINITE);
            snackbar.show();
        } else {
            snackbar = Snackbar.make(coordinatorLayout, message, Snackbar.LENGTH_LONG);
            snackbar.show();
        }
    }

    /******************************************************************************************/
    /****************************************** DEBUGGING ************************************/
    /******************************************************************************************/

    public void debug_resetThemes(View view) {
        // Remove all themes
        final BoardTheme spring = new BoardTheme(
                this, BoardTheme.DEFAULT_THEME_SKU, "0$", true, true); // default
        // Debug reset: saves the default theme as current and overwrites the owned set with only
        // the default SKU, then reloads and rebuilds; real purchases come back with the next
        // inventory query or from the other edition's provider in loadThemes.
        spring.saveAsCurrent(this);

        SharedPreferences preferences = getSharedPreferences("themes_cache_preferences", Context.MODE_PRIVATE);
        Set<String> defaultOwnedKeys = new HashSet<>();
        defaultOwnedKeys.add(BoardTheme.DEFAULT_THEME_SKU);  // We should always own a default theme
        preferences.edit().putStringSet("owned_themes_product_id", defaultOwnedKeys).apply();

        GridLayout gridLayout = (GridLayout) findViewById(R.id.theme_activity_gridlayout);
        gridLayout.removeAllViews();
        themes = loadThemes();
        buildThemeCards();
    }

    /**
     * Debug helper: shows one toast per stored owned SKU, or only the default SKU when nothing is
     * stored yet.
     */
    public void onClickPrintOut(View view) {
        SharedPreferences preferences = getSharedPreferences("themes_cache_preferences", Context.MODE_PRIVATE);
        Set<String> defaultOwnedKeys = new HashSet<>();
        defaultOwnedKeys.add(BoardTheme.DEFAULT_THEME_SKU);  // We should always own a default theme
        Set<String> ownedKeys = preferences.getStringSet("owned_themes_product_id", defaultOwnedKeys);
        for (String key : ownedKeys) {
            AppToast.make(this, key,
                    2000, AppToast.Style.STANDARD, false).show();
        }
    }

    /**
     * Debug buttons that preview each snackbar variant; the success variant is shown once for each
     * theme in use, so not at all when none is in use.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_theme_success:
                for (BoardTheme theme : themes) {
                    if (theme.isInUse()) showSnackbar(resources.getString(R.string.theme_snackbar_purchase_success), false);
                }
                break;
            case R.id.button_theme_fail:
                showSnackbar(resources.getString(R.string.theme_snackbar_fail), false);
                break;
            case R.id.button_theme_error:
                showSnackbar(resources.getString(R.string.theme_snackbar_error), true);
                break;
        }
    }

    /*****************************************************************************************/
    /********************************* IAB: listeners ****************************************/
    /*****************************************************************************************/

    @Override
    public final void onPurchaseFinished(BillingResult result, PurchaseInfo purchase) {
        //if there is error
        if (result.isFailure()) {
            // On failure the purchase details are logged when a purchase object exists; in every
            // failure case the fail snackbar is shown, nothing is stored and the cards are not
            // changed.
            if (purchase == null) {
                Crashlytics.log(1, TAG, "Error while purchasing");
                Log.d(TAG, "Error while purchasing");
            } else {

                Crashlytics.log(1, TAG,
                        "Error while purchasing\n" +
                                "SKU: " + purchase.getSku() + "\n" +
                                "OrderId: " + purchase.getOrderId() + "\n" +
                                "Time: " + purchase.getPurchaseTime() + "\n" +
                                "Payload: " + purchase.getDeveloperPayload());
                Log.d(TAG,
                        "Error while purchasing\n" +
                                "SKU: " + purchase.getSku() + "\n" +
                                "OrderId: " + purchase.getOrderId() + "\n" +
                                "Time: " + purchase.getPurchaseTime() + "\n" +
                                "Payload: " + purchase.getDeveloperPayload());

            }
            showSnackbar(resources.getString(R.string.theme_snackbar_fail), false);
            return;
        }

        // Success path: the purchased SKU must match a theme in the list; a null purchase or an
        // unknown SKU falls through to the error log at the end without any snackbar.
        if (purchase != null) {
            Log.d(TAG,
                    "Purchase successfully\n" +
                            "SKU: " + purchase.getSku() + "\n" +
                            "OrderId: " + purchase.getOrderId() + "\n" +
                            "Time: " + purchase.getPurchaseTime() + "\n" +
                            "Payload: " + purchase.getDeveloperPayload());
            // Find the purchased theme and mark it as owned
            BoardTheme theme = null;
            for (BoardTheme theme0 : themes) {
                if (theme0.getSku().equals(purchase.getSku())) {
                    theme = theme0;
                    theme.setOwned();
                    break;
                }
            }

            if (theme != null) {
                // Store the purchase locally
                SharedPreferences preferences = getSharedPreferences("themes_cache_preferences", Context.MODE_PRIVATE);
                Set<String> defaultOwnedKeys = new HashSet<>();
                defaultOwnedKeys.add(BoardTheme.DEFAULT_THEME_SKU);  // We should always own a default theme
                Set<String> ownedKeys = preferences.getStringSet("owned_themes_product_id", defaultOwnedKeys);
                // Copied before adding, so the set instance returned by getStringSet is never
                // changed in place.
                Set<String> newKeys = new HashSet<>(ownedKeys);
                newKeys.add(theme.getSku());
                SharedPreferences.Editor editor = preferences.edit();
                editor.putStringSet("owned_themes_product_id", newKeys);
                // apply() updates the in-memory value at once, so later reads in this session see
                // the new SKU; the bought theme is then equipped right away and the cards refresh
                // with the hide animation before the success snackbar.
                editor.apply();

                // Update the current theme
                selectTheme(theme, themes);
                // Update the card to LOCK OPEN and buttons
                refreshThemeViews(true);
                // Let the user know we are successful
                showSnackbar(resources.getString(R.string.theme_snackbar_purchase_success), false);
                return;
            }
        }

        Log.e(TAG, "[Error] Cannot this recognize purchased item");
        Crashlytics.log(1, TAG, "[Error] Cannot this recognize purchased item");
    }

    @Override
    public final void onInventoryQueried(BillingResult result, ProductInventory inventory) {
        // A failed query returns without touching storage or cards, leaving the cached price and
        // owned state on screen.
        if (result.isFailure()) {
            Log.d(TAG, "Error while retrieving available items: " + result);
            return;
        }

        if (inventory != null) {
            Log.d(TAG, "Retrieve available items successfully");

            SharedPreferences preferences = getSharedPreferences("themes_cache_preferences", Context.MODE_PRIVATE);
            Set<String> defaultOwnedKeys = new HashSet<>();
            defaultOwnedKeys.add(BoardTheme.DEFAULT_THEME_SKU);  // We should always own a default theme
            Set<String> ownedKeys = preferences.getStringSet("owned_themes_product_id", defaultOwnedKeys);
            // Owned keys are only ever added here: a night theme that is absent from the inventory
            // purchases is not removed from storage.
            Set<String> newKeys = new HashSet<>(ownedKeys);
            SharedPreferences.Editor editor = preferences.edit();

            // Cache the price of the night theme
            if (inventory.hasDetails(BoardTheme.NIGHT_THEME_SKU)) {
                // The price string is cached as the store reports it, under the SKU itself as key,
                // which loadThemes and reloadOwnedState read back.
                editor.putString(BoardTheme.NIGHT_THEME_SKU, inventory.getSkuDetails(BoardTheme.NIGHT_THEME_SKU).getPrice());
                Log.d(TAG, "SKU: " + BoardTheme.NIGHT_THEME_SKU
                        + " Price: " + inventory.getSkuDetails(BoardTheme.NIGHT_THEME_SKU).getPrice());

            } else {
                Log.e(TAG, "[Error] missing details about Night Theme");
                Crashlytics.log(1, TAG, "[Error] missing details about Night Theme");
            }

            if (inventory.hasPurchase(BoardTheme.NIGHT_THEME_SKU)) {
                Log.d(TAG, "Own SKU: " + BoardTheme.NIGHT_THEME_SKU);
                newKeys.add(BoardTheme.NIGHT_THEME_SKU);
            }

            // Order matters: preferences are written first, reloadOwnedState then reads them back
            // into the themes, and only then are the cards refreshed, so they show the new state.
            editor.putStringSet("owned_themes_product_id", newKeys);
            editor.apply();
            //update available status
            reloadOwnedState();
            //update UI
            refreshThemeViews(false);
        } else {
            Crashlytics.log(1, TAG, "Result from QueryInventory is null");
            Log.e(TAG, "Should never happen");
        }
    }

    /**
     * Refresh the cached price and the owned and in-use state of the themes
     * from the SharedPreferences
     */
    private void reloadOwnedState() {
        // Update the themes with the cached price
        SharedPreferences preferences = getSharedPreferences("themes_cache_preferences", Context.MODE_PRIVATE);
        // Falls back to the literal "unknown" when no price has been cached yet.
        String nightPrice = preferences.getString(BoardTheme.NIGHT_THEME_SKU, "unknown");
        for (BoardTheme theme : themes) {
            if (theme.getSku().equals(BoardTheme.NIGHT_THEME_SKU)) theme.setPrice(nightPrice);
        }
        // Owned flags are only added, never reset, so a theme already marked owned in memory stays
        // owned.
        applyOwnedThemes(themes);

        // Force the current theme to be selected
        BoardTheme currentSelectedTheme = BoardTheme.loadCurrent(this);
        // Re-applies the saved current theme so exactly that theme is in use again, as in
        // loadThemes.
        for (BoardTheme theme : themes) {
            if (currentSelectedTheme.isSameAs(theme)) {
                selectTheme(theme, themes);
            }
        }
    }

    /*****************************************************************************************/
    /**************************************** CALLBACKS **************************************/
    /*****************************************************************************************/

    public final class ThemeClickListener implements View.OnClickListener {

        /**
         * Last clicked card, or null until the first click, when it is seeded with the in-use card
         * so that card's overlay can be closed like any other.
         */
        private View previousView;

        @Override
        public final void onClick(View current) {
            // selection
            if (previousView == null) {
                // Only the first click searches; if no theme is in use, previousView stays null
                // and no restore happens on this click.
                for (BoardTheme theme : themes) {
                    if (theme.isInUse()) {
                        View rootView = current.getRootView();
                        previousView = rootView.findViewWithTag(themes.indexOf(theme));
                    }
                }
            }
            // The previous card's background is reset from its theme's state, read through its
            // Integer tag, and its overlay is closed if another card was clicked while it was
            // open.
            if (previousView != null) {
                // restore view
                if (themes.get((Integer) previousView.getTag()).isInUse()) {
                    previousView.setBackgroundDrawable(
                            ResourceManager.getDrawable(R.drawable.theme_in_use_background));
                } else {
                    previousView.setBackgroundDrawable(
                            ResourceManager.getDrawable(R.drawable.theme_normal_background));
                }
                // if not the last view, hide the buttons
                if (current != previousView
                        && previousView.findViewWithTag("buttons_tag").getVisibility() == View.VISIBLE) {
                    View buttons = previousView.findViewWithTag("buttons_tag");
                    hideButtons(buttons);
                }
            }

            // Example: with the default theme in use, a first click on the night card seeds
            // previousView with the default card, restores its background and opens the night
            // overlay; a second click on the night card finds it visible and hides it. Only the
            // backgrounds differ between the three branches.
            if (current.getTag() != null && themes.get((Integer) current.getTag()).isInUse()) {
                current.setBackgroundDrawable(
                        ResourceManager.getDrawable(R.drawable.theme_in_use_background));
                if (current != previousView) {
                    View buttons = current.findViewWithTag("buttons_tag");
                    buttons.setVisibility(View.VISIBLE);
                    buttons.startAnimation(AnimationUtils.loadAnimation(ThemeActivity.this, R.anim.anim_theme_buttons_in));
                } else {
                    if (current.findViewWithTag("buttons_tag").getVisibility() == View.VISIBLE) {
                        View buttons = current.findViewWithTag("buttons_tag");
                        hideButtons(buttons);
                    } else {
                        View buttons = current.findViewWithTag("buttons_tag");
                        buttons.setVisibility(View.VISIBLE);
                        buttons.startAnimation(AnimationUtils.loadAnimation(ThemeActivity.this, R.anim.anim_theme_buttons_in));
                    }
                }
            } else if (current.getTag() != null && themes.get((Integer) current.getTag()).isOwned()) {
                // Owned but not equipped cards keep the normal background; a new card opens its
                // overlay, and a repeat click toggles it.
                current.setBackgroundDrawable(
                        ResourceManager.getDrawable(R.drawable.theme_normal_background));
                if (current != previousView) {
                    View buttons = current.findViewWithTag("buttons_tag");
                    buttons.setVisibility(View.VISIBLE);
                    buttons.startAnimation(AnimationUtils.loadAnimation(ThemeActivity.this, R.anim.anim_theme_buttons_in));
                } else {
                    View buttons = current.findViewWithTag("buttons_tag");
                    if (buttons.getVisibility() == View.VISIBLE) {
                        hideButtons(buttons);
                    } else {
                        buttons.setVisibility(View.VISIBLE);
                        buttons.startAnimation(AnimationUtils.loadAnimation(ThemeActivity.this, R.anim.anim_theme_buttons_in));
                    }
                }
            } else {
                //only nonowned and unselected
                current.setBackgroundDrawable(
                        ResourceManager.getDrawable(R.drawable.theme_normal_background));
                // Unowned cards behave like owned ones here; whether the buy button can be used
                // depends on billingReady, set when the card was built or refreshed.
                if (current != previousView) {
                    View buttons = current.findViewWithTag("buttons_tag");
                    buttons.setVisibility(View.VISIBLE);
                    buttons.startAnimation(AnimationUtils.loadAnimation(ThemeActivity.this, R.anim.anim_theme_buttons_in));
                } else {
                    View buttons = current.findViewWithTag("buttons_tag");
                    if (buttons.getVisibility() == View.VISIBLE) {
                        hideButtons(buttons);
                    } else {
                        buttons.setVisibility(View.VISIBLE);
                        buttons.startAnimation(AnimationUtils.loadAnimation(ThemeActivity.this, R.anim.anim_theme_buttons_in));
                    }
                }
            }

            // Remembered so the next click can restore this card's background and close its
            // overlay.
            previousView = current;
        }

    }
}
