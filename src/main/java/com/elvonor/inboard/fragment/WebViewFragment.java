/*
 * Shows a web page whose URL and back-button label come from the arguments set by newInstance.
 * onCreateView recolours the toolbar, hides next, enables JavaScript, creates a progress dialog,
 * loads the URL and installs a WebViewClient. That client shows the dialog when a page starts and
 * hides it when the page finishes. onDestroyView hides the dialog again so it does not outlive the
 * view.
 */
package com.elvonor.inboard.fragment;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import butterknife.BindView;

import com.elvonor.inboard.R;

public class WebViewFragment extends BaseFragment {

    /*----------------------------------------------------------
    |
    |   ATTRIBUTES
    |
    ----------------------------------------------------------*/
    @BindView(R.id.webView)
    WebView webView;
    /**
     * These argument keys are written in newInstance and read in onCreateView.
     */
    private static final String EXTRA_FROM = "extra_from";
    private static final String EXTRA_URL = "extra_url";
    private ProgressDialog progressDialog;

    /*----------------------------------------------------------
    |
    |   FRAGMENT EVENT HANDLING
    |
    ----------------------------------------------------------*/
    @Override
    protected int getContainerViewId() {
        return R.layout.web_view_fragment;
    }

    public static WebViewFragment newInstance(String from, String url) {
        Bundle args = new Bundle();
        args.putString(EXTRA_FROM, from);
        args.putString(EXTRA_URL, url);

        WebViewFragment fragment = new WebViewFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        // The view with id include2 must be a RelativeLayout, or this cast throws.
        RelativeLayout layoutToolbar = (RelativeLayout) rootView.findViewById(R.id.include2);
        layoutToolbar.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorToolbarWebView));
        txvNext.setVisibility(View.INVISIBLE);

        Bundle args = getArguments();

        WebSettings webSettings = webView.getSettings();
        // JavaScript is enabled before any page is loaded below.
        webSettings.setJavaScriptEnabled(true);

        // The dialog is created once for each view and shared by the page callbacks and
        // onDestroyView.
        progressDialog = new ProgressDialog(getContext());

        // Without arguments, no page is loaded and the back text stays as the layout sets it.
        if (null != args) {
            txvBack.setText(args.getString(EXTRA_FROM));
            webView.loadUrl(args.getString(EXTRA_URL));
        }

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Each page start, including redirects and later navigation inside the WebView,
                // tries to show the dialog again; the checks in showProgressDialog skip it while
                // it is already visible.
                showProgressDialog();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                dissmisProgressDialog();
            }
        });

        return rootView;
    }

    /*----------------------------------------------------------
    |
    |   LOGIC
    |
    ----------------------------------------------------------*/
    private void showProgressDialog() {
        // The dialog is not shown while the activity is finishing, because showing a dialog window
        // then can fail.
        if (null != progressDialog && !progressDialog.isShowing() && !mainActivity.isFinishing()) {
            progressDialog.show();
        }
    }

    private void dissmisProgressDialog() {
        // Checking isShowing lets this method be called both from onPageFinished and from
        // onDestroyView without harm.
        if (null != progressDialog && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        // The dialog is dismissed before the view is torn down, so it is not left on screen after
        // the page goes away.
        dissmisProgressDialog();
        super.onDestroyView();
    }
}
