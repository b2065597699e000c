/*
 * Runs an in-app web browser screen. onCreate builds a WebBrowserController over the history list,
 * the web view container and the progress bar, passing this activity in, and then wires the
 * toolbar buttons and the address field. onStart and onStop start and stop the controller's
 * polling, and onDestroy releases its web view. The WebCallback overrides at the bottom update
 * button clickability, alpha and tint and the address text. The play button holds the latest
 * reported UrlFileItem in its view tag, and its click handler passes that item to the video
 * player. Text entered in the address field loads as a URL or, failing that, as a search query.
 */
package com.selrano.android.amazeplayer.activity;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import common.utils.core.app.AppContextHolder;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import com.selrano.android.amazeplayer.R;
import com.selrano.android.amazeplayer.ViewIds;
import com.selrano.android.amazeplayer.item.PlayRecord;
import com.selrano.android.amazeplayer.item.UrlFileItem;
import com.selrano.android.amazeplayer.util.AppConstants;
import com.selrano.android.amazeplayer.util.ViewUtils;

import java.net.URL;
import java.util.HashMap;
import java.util.Locale;

public final class BrowserActivity extends BaseActivity implements WebCallback {
    /**
     * Created on first use; it maps a view id to the view found by _$_findCachedViewById, and
     * every handler here goes through it.
     */
    private HashMap _$_findViewCache;
    /**
     * Set only in onCreate. getHelper and the lifecycle methods throw an uninitialized-property
     * exception if it is read before then.
     */
    private WebBrowserController browserHelper;

    /**
     * Finds each view once and reuses it; a stored null reads back as a miss, so that id is looked
     * up again.
     */
    public View _$_findCachedViewById(int i) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }
        View view = (View) this._$_findViewCache.get(Integer.valueOf(i));
        if (view == null) {
            view = findViewById(i);
            this._$_findViewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }

    /**
     * Attaches click handlers to the six toolbar buttons. Most call the controller; back reuses
     * onBackPressed, more opens the popup, and play reads the button's own tag.
     */
    private final void bindButtons() {
        ((AppCompatImageView) _$_findCachedViewById(ViewIds.btnWebHome)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                BrowserActivity.getHelper(BrowserActivity.this).showHistory();
            }
        });
        ((AppCompatImageView) _$_findCachedViewById(ViewIds.btnWebBack)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                BrowserActivity.this.onBackPressed();
            }
        });
        ((AppCompatImageView) _$_findCachedViewById(ViewIds.btnWebForward)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                BrowserActivity.getHelper(BrowserActivity.this).goForward();
            }
        });
        ((AppCompatImageView) _$_findCachedViewById(ViewIds.btnWebRefresh)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                BrowserActivity.getHelper(BrowserActivity.this).reload();
            }
        });
        ((AppCompatImageView) _$_findCachedViewById(ViewIds.btnWebMore)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                BrowserActivity browserActivity = BrowserActivity.this;
                Intrinsics.checkNotNullExpressionValue(view, "it");
                BrowserActivity.showMoreMenuFor(browserActivity, view);
            }
        });
        ((AppCompatImageView) _$_findCachedViewById(ViewIds.btnWebPlay)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Intrinsics.checkNotNullExpressionValue(view, "it");
                // The tag is set by onResourceLoaded and cleared when onProgressChanged gets a web
                // view, so a click does nothing unless a resource has been reported since the last
                // such update.
                Object tag = view.getTag();
                UrlFileItem urlFileItem = (UrlFileItem) (!(tag instanceof UrlFileItem) ? null : tag);
                if (urlFileItem != null) {
                    VideoPlayerActivity.launcher.start(BrowserActivity.this, urlFileItem);
                }
            }
        });
    }

    /**
     * Builds a popup with one entry, anchored to the tapped view.
     */
    private final void showMoreMenu(View view) {
        PopupMenu popupMenu;
        // Above API 21 the five-argument constructor applies the popup style; older versions use
        // the constructor that takes only gravity.
        if (Build.VERSION.SDK_INT > 21) {
            popupMenu = new PopupMenu(this, view, 8388693, 0, R.style.BrowswePopupMenu);
        } else {
            popupMenu = new PopupMenu(this, view, 8388693);
        }
        // Id 0 is the only entry and is the id the listener checks for.
        popupMenu.getMenu().add(0, 0, 0, R.string.clear_web_history);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public final boolean onMenuItemClick(MenuItem menuItem) {
                Intrinsics.checkNotNullExpressionValue(menuItem, "menuItem");
                if (menuItem.getItemId() == 0) {
                    // The controller is asked for its delete dialog with no record given. The
                    // listener returns true for every item, so each click counts as handled.
                    BrowserActivity.getHelper(BrowserActivity.this).showDeleteDialog((PlayRecord) null);
                }
                return true;
            }
        });
        popupMenu.show();
    }

    /**
     * Wires the address field: the clear button, history filtering on each edit, styling on focus
     * change, and the editor action that loads a page.
     */
    private final void bindSearch() {
        ((AppCompatImageView) _$_findCachedViewById(ViewIds.btnClearSearch)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Clearing goes through onUrlChanged, and its setText also fires the text watcher
                // below, so the history filter runs with an empty string.
                BrowserActivity.this.onUrlChanged("");
            }
        });

        TextView textView = (EditText) _$_findCachedViewById(ViewIds.etWebSearch);
        Intrinsics.checkNotNullExpressionValue(textView, "etWebSearch");
        textView.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                // String.valueOf turns a null Editable into the four-letter text "null", which is
                // then passed to the filter.
                String text = String.valueOf(editable);
                BrowserActivity.getHelper(BrowserActivity.this).filterHistory(text);
            }

            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {}
        });

        ((EditText) _$_findCachedViewById(ViewIds.etWebSearch)).setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public final void onFocusChange(View view, boolean hasFocus) {
                int colorRes;
                // Gaining focus hides the progress bar, shows the clear button and uses the
                // primary text colour. Losing focus hides the clear button, puts back the
                // controller's current URL so unsent edits are dropped, and uses the secondary
                // colour.
                if (hasFocus) {
                    ProgressBar progressBar = (ProgressBar) BrowserActivity.this._$_findCachedViewById(ViewIds.webProgressBar);
                    Intrinsics.checkNotNullExpressionValue(progressBar, "webProgressBar");
                    AppContextHolder.hide(progressBar);
                    AppCompatImageView clearButton = (AppCompatImageView) BrowserActivity.this._$_findCachedViewById(ViewIds.btnClearSearch);
                    Intrinsics.checkNotNullExpressionValue(clearButton, "btnClearSearch");
                    AppContextHolder.show(clearButton);
                    colorRes = R.color.textColorPrimary;
                } else {
                    if (hasFocus) {
                        throw new NoWhenBranchMatchedException();
                    }
                    AppCompatImageView clearButton = (AppCompatImageView) BrowserActivity.this._$_findCachedViewById(ViewIds.btnClearSearch);
                    Intrinsics.checkNotNullExpressionValue(clearButton, "btnClearSearch");
                    AppContextHolder.hide(clearButton);
                    String currentUrl = BrowserActivity.getHelper(BrowserActivity.this).getUrl();
                    // When the controller has no URL, the typed text stays in the field.
                    if (currentUrl != null) {
                        BrowserActivity.this.onUrlChanged(currentUrl);
                    }
                    colorRes = R.color.textColorSecondary;
                }
                ((EditText) BrowserActivity.this._$_findCachedViewById(ViewIds.etWebSearch))
                        .setTextColor(ContextCompat.getColor(AppContextHolder.getApp(BrowserActivity.this), colorRes));
            }
        });

        ((EditText) _$_findCachedViewById(ViewIds.etWebSearch)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public final boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                boolean handled = true;
                // Only action id 2 is handled here; any other id returns false so the default
                // handling runs.
                if (actionId != 2) {
                    handled = false;
                } else {
                    Intrinsics.checkNotNullExpressionValue(textView, "textView");
                    String input = textView.getText().toString();
                    String targetUrl = null;
                    try {
                        if (AppConstants.INSTANCE.getUrlPattern().matches(input)) {
                            String withScheme = !AppConstants.INSTANCE.getHttpUrlPattern().matches(input) ? "https://" + input : input;
                            // new URL throws on malformed text, and the empty catch then leaves
                            // targetUrl null so the search fallback below applies.
                            URL url = new URL(withScheme);
                            if (url.getHost() != null) {
                                targetUrl = url.toString();
                            }
                        }
                    } catch (Throwable th) {
                    }
                    // Not a usable address: search for the input instead.
                    if (targetUrl == null && !StringsKt.isBlank((CharSequence) input)) {
                        // Locale equality is exact, so only a default locale equal to Locale.CHINA
                        // picks the first search prefix; every other locale uses the second.
                        boolean isChina = Intrinsics.areEqual(Locale.getDefault(), Locale.CHINA);
                        StringBuilder builder;
                        String searchPrefix;
                        if (isChina) {
                            builder = new StringBuilder();
                            searchPrefix = "https://www.baidu.com/s?wd=";
                        } else {
                            if (isChina) {
                                throw new NoWhenBranchMatchedException();
                            }
                            builder = new StringBuilder();
                            searchPrefix = "https://www.google.com/search?q=";
                        }
                        // Uri.encode percent-escapes the input, so spaces and reserved characters
                        // reach the search as one query value.
                        targetUrl = builder.append(searchPrefix).append(Uri.encode(input)).toString();
                    }
                    // The keyboard is hidden and focus cleared before loading. Clearing focus runs
                    // the focus listener, which puts the current URL and the secondary colour back
                    // until the new page reports its own URL. Blank input leaves targetUrl null,
                    // so nothing loads.
                    ViewUtils.hideKeyboard(textView);
                    textView.clearFocus();
                    if (targetUrl != null) {
                        BrowserActivity.getHelper(BrowserActivity.this).loadPage(targetUrl);
                    }
                }
                return handled;
            }
        });
    }

    /**
     * Static accessor used by the listeners; it throws if onCreate has not yet created the
     * controller.
     */
    public static final WebBrowserController getHelper(BrowserActivity browserActivity) {
        WebBrowserController webBrowserController = browserActivity.browserHelper;
        if (webBrowserController != null) {
            return webBrowserController;
        }
        Intrinsics.throwUninitializedPropertyAccessException("browserHelper");
        throw null;
    }

    /**
     * Static bridge so the click listener can reach the private showMoreMenu.
     */
    public static final void showMoreMenuFor(BrowserActivity browserActivity, View view) {
        browserActivity.showMoreMenu(view);
    }

    /**
     * Sets every toolbar button's state again from the view given. With no view, more is shown and
     * clickable only when i is above 0, and play is gone. With a view, more is gone and play is
     * shown but disabled, untagged and tinted dark grey until onResourceLoaded turns it on.
     * Forward, home and refresh follow, then every alpha is set.
     */
    @Override
    public void onProgressChanged(WebView webView, int i) {
        boolean z;
        boolean z2 = false;
        if (webView == null) {
            AppCompatImageView appCompatImageView = (AppCompatImageView) _$_findCachedViewById(ViewIds.btnWebMore);
            Intrinsics.checkNotNullExpressionValue(appCompatImageView, "btnWebMore");
            appCompatImageView.setClickable(i > 0);
            AppCompatImageView appCompatImageView2 = (AppCompatImageView) _$_findCachedViewById(ViewIds.btnWebMore);
            Intrinsics.checkNotNullExpressionValue(appCompatImageView2, "btnWebMore");
            AppContextHolder.show(appCompatImageView2);
            AppCompatImageView appCompatImageView3 = (AppCompatImageView) _$_findCachedViewById(ViewIds.btnWebPlay);
            Intrinsics.checkNotNullExpressionValue(appCompatImageView3, "btnWebPlay");
            AppContextHolder.gone(appCompatImageView3);
        } else {
            AppCompatImageView appCompatImageView4 = (AppCompatImageView) _$_findCachedViewById(ViewIds.btnWebMore);
            Intrinsics.checkNotNullExpressionValue(appCompatImageView4, "btnWebMore");
            AppContextHolder.gone(appCompatImageView4);
            AppCompatImageView appCompatImageView5 = (AppCompatImageView) _$_findCachedViewById(ViewIds.btnWebPlay);
            Intrinsics.checkNotNullExpressionValue(appCompatImageView5, "btnWebPlay");
            AppContextHolder.show(appCompatImageView5);
            AppCompatImageView appCompatImageView6 = (AppCompatImageView) _$_findCachedViewById(ViewIds.btnWebPlay);
            Intrinsics.checkNotNullExpressionValue(appCompatImageView6, "btnWebPlay");
            appCompatImageView6.setTag(null);
            AppCompatImageView appCompatImageView7 = (AppCompatImageView) _$_findCachedViewById(ViewIds.btnWebPlay);
            Intrinsics.checkNotNullExpressionValue(appCompatImageView7, "btnWebPlay");
            appCompatImageView7.setClickable(false);
            ImageViewCompat.setImageTintList((AppCompatImageView) _$_findCachedViewById(ViewIds.btnWebPlay),
                    ResourcesCompat.getColorStateList(AppContextHolder.getApp(this).getResources(), R.color.button_tint_darkgray, null));
        }
        AppCompatImageView appCompatImageView9 = (AppCompatImageView) _$_findCachedViewById(ViewIds.btnWebMore);
        Intrinsics.checkNotNullExpressionValue(appCompatImageView9, "btnWebMore");
        AppCompatImageView appCompatImageView10 = (AppCompatImageView) _$_findCachedViewById(ViewIds.btnWebMore);
        Intrinsics.checkNotNullExpressionValue(appCompatImageView10, "btnWebMore");
        // Each alpha is 1.0 when the button is clickable and 0.5 when it is not, so clickability
        // must be set before the alpha is read from it.
        float f = 0.5f;
        appCompatImageView9.setAlpha(appCompatImageView10.isClickable() ? 1.0f : 0.5f);
        AppCompatImageView appCompatImageView11 = (AppCompatImageView) _$_findCachedViewById(ViewIds.btnWebPlay);
        Intrinsics.checkNotNullExpressionValue(appCompatImageView11, "btnWebPlay");
        AppCompatImageView appCompatImageView12 = (AppCompatImageView) _$_findCachedViewById(ViewIds.btnWebPlay);
        Intrinsics.checkNotNullExpressionValue(appCompatImageView12, "btnWebPlay");
        appCompatImageView11.setAlpha(appCompatImageView12.isClickable() ? 1.0f : 0.5f);
        AppCompatImageView appCompatImageView13 = (AppCompatImageView) _$_findCachedViewById(ViewIds.btnWebForward);
        Intrinsics.checkNotNullExpressionValue(appCompatImageView13, "btnWebForward");
        // Forward is clickable only when the view has forward history; home and refresh are
        // clickable whenever a view exists.
        if (webView != null) {
            z = webView.canGoForward();
        } else {
            z = false;
        }
        appCompatImageView13.setClickable(z);
        AppCompatImageView appCompatImageView14 = (AppCompatImageView) _$_findCachedViewById(ViewIds.btnWebHome);
        Intrinsics.checkNotNullExpressionValue(appCompatImageView14, "btnWebHome");
        appCompatImageView14.setClickable(webView != null);
        AppCompatImageView appCompatImageView15 = (AppCompatImageView) _$_findCachedViewById(ViewIds.btnWebRefresh);
        Intrinsics.checkNotNullExpressionValue(appCompatImageView15, "btnWebRefresh");
        if (webView != null) {
            z2 = true;
        }
        appCompatImageView15.setClickable(z2);
        AppCompatImageView appCompatImageView16 = (AppCompatImageView) _$_findCachedViewById(ViewIds.btnWebForward);
        Intrinsics.checkNotNullExpressionValue(appCompatImageView16, "btnWebForward");
        AppCompatImageView appCompatImageView17 = (AppCompatImageView) _$_findCachedViewById(ViewIds.btnWebForward);
        Intrinsics.checkNotNullExpressionValue(appCompatImageView17, "btnWebForward");
        appCompatImageView16.setAlpha(appCompatImageView17.isClickable() ? 1.0f : 0.5f);
        AppCompatImageView appCompatImageView18 = (AppCompatImageView) _$_findCachedViewById(ViewIds.btnWebHome);
        Intrinsics.checkNotNullExpressionValue(appCompatImageView18, "btnWebHome");
        AppCompatImageView appCompatImageView19 = (AppCompatImageView) _$_findCachedViewById(ViewIds.btnWebHome);
        Intrinsics.checkNotNullExpressionValue(appCompatImageView19, "btnWebHome");
        appCompatImageView18.setAlpha(appCompatImageView19.isClickable() ? 1.0f : 0.5f);
        AppCompatImageView appCompatImageView20 = (AppCompatImageView) _$_findCachedViewById(ViewIds.btnWebRefresh);
        Intrinsics.checkNotNullExpressionValue(appCompatImageView20, "btnWebRefresh");
        AppCompatImageView appCompatImageView21 = (AppCompatImageView) _$_findCachedViewById(ViewIds.btnWebRefresh);
        Intrinsics.checkNotNullExpressionValue(appCompatImageView21, "btnWebRefresh");
        // f still holds its starting 0.5, so refresh gets 1.0 only when clickable.
        if (appCompatImageView21.isClickable()) {
            f = 1.0f;
        }
        appCompatImageView20.setAlpha(f);
    }

    /**
     * Back first steps back in the controller's history; the activity finishes only when goBack
     * returns false.
     */
    @Override
    public void onBackPressed() {
        WebBrowserController webBrowserController = this.browserHelper;
        if (webBrowserController == null) {
            Intrinsics.throwUninitializedPropertyAccessException("browserHelper");
            throw null;
        } else if (!webBrowserController.goBack()) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The layout must be set before any lookup. The controller must exist before the handlers
        // are bound, since each handler reaches it through getHelper.
        setContentView(R.layout.activity_browser);
        RecyclerView recyclerView = (RecyclerView) _$_findCachedViewById(ViewIds.rvBrowserHistory);
        Intrinsics.checkNotNullExpressionValue(recyclerView, "rvBrowserHistory");
        ConstraintLayout constraintLayout = (ConstraintLayout) _$_findCachedViewById(ViewIds.webViewContainer);
        Intrinsics.checkNotNullExpressionValue(constraintLayout, "webViewContainer");
        ProgressBar progressBar = (ProgressBar) _$_findCachedViewById(ViewIds.webProgressBar);
        Intrinsics.checkNotNullExpressionValue(progressBar, "webProgressBar");
        this.browserHelper = new WebBrowserController(recyclerView, constraintLayout, progressBar, this, this);
        bindButtons();
        bindSearch();
    }

    @Override
    protected void onDestroy() {
        WebBrowserController webBrowserController = this.browserHelper;
        if (webBrowserController != null) {
            // The web view is released before super.onDestroy runs.
            webBrowserController.releaseWebView();
            super.onDestroy();
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("browserHelper");
        throw null;
    }

    @Override
    protected void onStart() {
        super.onStart();
        WebBrowserController webBrowserController = this.browserHelper;
        if (webBrowserController != null) {
            // Polling runs only while the activity is started; onStop stops it.
            webBrowserController.startPolling();
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("browserHelper");
            throw null;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        WebBrowserController webBrowserController = this.browserHelper;
        if (webBrowserController != null) {
            webBrowserController.stopPolling();
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("browserHelper");
            throw null;
        }
    }

    @Override
    public void onResourceLoaded(UrlFileItem urlFileItem) {
        Intrinsics.checkNotNullParameter(urlFileItem, "model");
        AppCompatImageView appCompatImageView = (AppCompatImageView) _$_findCachedViewById(ViewIds.btnWebPlay);
        Intrinsics.checkNotNullExpressionValue(appCompatImageView, "btnWebPlay");
        appCompatImageView.setTag(urlFileItem);
        AppCompatImageView appCompatImageView2 = (AppCompatImageView) _$_findCachedViewById(ViewIds.btnWebPlay);
        Intrinsics.checkNotNullExpressionValue(appCompatImageView2, "btnWebPlay");
        appCompatImageView2.setAlpha(1.0f);
        AppCompatImageView appCompatImageView3 = (AppCompatImageView) _$_findCachedViewById(ViewIds.btnWebPlay);
        Intrinsics.checkNotNullExpressionValue(appCompatImageView3, "btnWebPlay");
        appCompatImageView3.setClickable(true);
        ImageViewCompat.setImageTintList((AppCompatImageView) _$_findCachedViewById(ViewIds.btnWebPlay),
                ResourcesCompat.getColorStateList(AppContextHolder.getApp(this).getResources(), R.color.button_tint_light, null));
    }

    @Override
    public void onUrlChanged(String str) {
        Intrinsics.checkNotNullParameter(str, "text");
        ((EditText) _$_findCachedViewById(ViewIds.etWebSearch)).setText(str);
    }

    @Override
    public void onPageEvent(String str, boolean z, boolean z2) {
        Intrinsics.checkNotNullParameter(str, "url");
        if (z) {
            onUrlChanged(str);
        }
        if (z) {
            TextView textView = (EditText) _$_findCachedViewById(ViewIds.etWebSearch);
            Intrinsics.checkNotNullExpressionValue(textView, "etWebSearch");
            // The progress bar appears only while the field is not focused, since focusing it
            // hides the bar. A z2 event later hides it again.
            if (!textView.isFocused()) {
                ProgressBar progressBar = (ProgressBar) _$_findCachedViewById(ViewIds.webProgressBar);
                Intrinsics.checkNotNullExpressionValue(progressBar, "webProgressBar");
                AppContextHolder.show(progressBar);
            }
        }
        if (z2) {
            ProgressBar progressBar2 = (ProgressBar) _$_findCachedViewById(ViewIds.webProgressBar);
            Intrinsics.checkNotNullExpressionValue(progressBar2, "webProgressBar");
            AppContextHolder.hide(progressBar2);
        }
    }
}
