package com.elvonor.inboard;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.elvonor.inboard.connection.ble.ConnManagerContainer;
import com.elvonor.inboard.connection.ble.InboardDeviceType;
import com.elvonor.inboard.fragment.AboutFragment;
import com.elvonor.inboard.fragment.BaseFragment;
import com.elvonor.inboard.fragment.ConnectInstructionFragment;
import com.elvonor.inboard.fragment.ControlRideFragment;
import com.elvonor.inboard.fragment.DisconnectM1Fragment;
import com.elvonor.inboard.fragment.EditProfileFragment;
import com.elvonor.inboard.fragment.FirmwareUpdateFragment;
import com.elvonor.inboard.fragment.ModeFragment;
import com.elvonor.inboard.fragment.PairingInstructionFragment;
import com.elvonor.inboard.fragment.PostSkateFragment;
import com.elvonor.inboard.fragment.PreControlSkateFragment;
import com.elvonor.inboard.fragment.PreSkateFragment;
import com.elvonor.inboard.fragment.ProfileFragment;
import com.elvonor.inboard.fragment.SettingFragment;
import com.elvonor.inboard.fragment.SetupBluetoothFragment;
import com.elvonor.inboard.fragment.WebViewFragment;
import com.elvonor.inboard.storage.SharedPref;
import com.elvonor.inboard.utils.FragmentUtil;
import com.elvonor.inboard.utils.LogUtil;
import com.facebook.login.LoginManager;

import java.util.Arrays;
import java.util.List;

/**
 * Navigation of the main (Bluetooth) part of the app. The three home tabs live in containerTab,
 * switched by the tab bar; every other screen is stacked over them in containerMain and popped
 * by back. FragmentUtil's list holds both, the last one being the current screen.
 */
public abstract class MainNavigationActivity extends BaseActivity {

    /**
     * True from onCreate until onDestroy; delayed BLE work checks it before touching the UI.
     */
    public boolean isAppAlive = false;

    protected FragmentUtil fragmentUtil;
    protected SetupBluetoothFragment setupBluetoothFragment;
    protected DisconnectM1Fragment disconnectM1Fragment;
    protected FirmwareUpdateFragment firmwareUpdateFragment;
    /**
     * Null until the home tabs first show.
     */
    protected PreSkateFragment preRideFragment;
    private List<BaseFragment> tabFragments;
    private List<TextView> tabViews;

    protected abstract boolean isBluetoothEnable();

    protected abstract void requestBluetoothAndStartAdvertising();

    /**
     * Runs in onCreate before the layout is set, so the connection exists for the first screen.
     */
    protected abstract void initBleConnectionBeforeSetLayout();

    public abstract ConnManagerContainer getConnManagerContainer();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isAppAlive = true;
        // Before the connection: its timers read cheatActivator
        initCheatActivator();
        initBleConnectionBeforeSetLayout();
        setContentView(R.layout.activity_main);

        fragmentUtil = new FragmentUtil(getSupportFragmentManager(), R.id.containerMain);
        setupBluetoothFragment = new SetupBluetoothFragment();
        disconnectM1Fragment = new DisconnectM1Fragment();
        tabFragments = Arrays.<BaseFragment>asList(new PreSkateFragment(), new PreControlSkateFragment(), new PostSkateFragment());
        fragmentUtil.registerTabFragmentWithContainerViewId(R.id.containerTab,
                tabFragments.toArray(new BaseFragment[tabFragments.size()]));
        tabViews = Arrays.asList((TextView) findViewById(R.id.txvTabPreRide),
                (TextView) findViewById(R.id.txvTabPreControl), (TextView) findViewById(R.id.txvTabPostRide));
        for (int i = 0; i < tabViews.size(); i++) {
            final int position = i;
            tabViews.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectTab(position);
                }
            });
        }

        firstEnterApp(false);
    }

    @Override
    protected void onDestroy() {
        isAppAlive = false;
        super.onDestroy();
    }

    /**
     * Chooses the first screen. Before the board is connected: the Bluetooth setup screen while
     * Bluetooth is off, else the board-disconnected screen with the board server started. Once
     * connected: the firmware screen when an update is due, else the home tabs.
     */
    protected void firstEnterApp(boolean isM1Connected) {
        LogUtil.d2(TAG, "firstEnterApp(" + isM1Connected + ")");
        if (!isM1Connected) {
            if (isBluetoothEnable()) {
                fragmentUtil.showFragment(disconnectM1Fragment, "firstEnterApp");
                requestBluetoothAndStartAdvertising();
            } else {
                fragmentUtil.showFragment(setupBluetoothFragment, "firstEnterApp");
            }
        } else if (getConnManagerContainer() != null
                && getConnManagerContainer().deviceInfo.needUpdateFirmware() != InboardDeviceType.None) {
            openFirmwareUpdateFragment(true, "firstEnterApp");
        } else {
            selectTab(tabFragments.indexOf(currentTab()));
        }
    }

    /**
     * The tab shown on the home screen: the first one until another is picked.
     */
    private BaseFragment currentTab() {
        for (BaseFragment tab : tabFragments) {
            if (tab.isAdded() && !tab.isHidden()) {
                return tab;
            }
        }
        return tabFragments.get(0);
    }

    private void selectTab(int position) {
        BaseFragment tab = tabFragments.get(position);
        for (int i = 0; i < tabFragments.size(); i++) {
            if (i != position) {
                fragmentUtil.hideFragment(tabFragments.get(i));
            }
            tabViews.get(i).setTextColor(ContextCompat.getColor(this,
                    i == position ? R.color.colorAppRed : R.color.colorUnselectTabBar));
        }
        if (!fragmentUtil.showFragment(tab, "selectTab")) {
            tab.onResumeFragment();
        }
        // The pre-ride screen takes live battery and LED values once its view exists
        getSupportFragmentManager().executePendingTransactions();
        preRideFragment = (PreSkateFragment) tabFragments.get(0);
    }

    /**
     * Pops every screen stacked over the home tabs. The removals are carried out at once, so a
     * show of one of them right after (FragmentUtil judges by isAdded()) adds it again.
     */
    protected void comeBackToHomescreen(String from) {
        LogUtil.d2(TAG, "comeBackToHomescreen(" + from + ")");
        getSupportFragmentManager().executePendingTransactions();
        List<BaseFragment> fragments = fragmentUtil.getFragmentList();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            if (!tabFragments.contains(fragments.get(i))) {
                fragmentUtil.removeFragment(fragments.get(i), from);
            }
        }
        getSupportFragmentManager().executePendingTransactions();
    }

    /**
     * Shows a screen over the current one.
     */
    private void pushFragment(BaseFragment fragment, String from) {
        getSupportFragmentManager().executePendingTransactions();
        fragmentUtil.showFragment(fragment, from);
    }

    @Override
    public void handleGoBack(boolean isHardwareBack) {
        BaseFragment top = fragmentUtil.getLastFragmentInList();
        // The root screens and the home tabs have nothing under them
        if (top == null || top == setupBluetoothFragment || top == disconnectM1Fragment || tabFragments.contains(top)) {
            if (isHardwareBack) {
                finish();
            }
            return;
        }
        getSupportFragmentManager().executePendingTransactions();
        fragmentUtil.removeFragment(top, "handleGoBack");
        getSupportFragmentManager().executePendingTransactions();
        if (top == firmwareUpdateFragment) {
            firmwareUpdateFragment = null;
        }
        BaseFragment shown = fragmentUtil.getLastFragmentInList();
        if (shown == null || tabFragments.contains(shown)) {
            selectTab(tabFragments.indexOf(currentTab()));
        } else {
            shown.onResumeFragment();
        }
    }

    public void closeMainFragment() {
        handleGoBack(false);
    }

    public boolean isFragmentSetupBluetoothVisible() {
        return setupBluetoothFragment == fragmentUtil.getLastFragmentInList();
    }

    /**
     * Bluetooth became usable: leave the setup screen for the board-disconnected one.
     */
    public void openM1DisConnectedFragment(boolean comeBackHomeFirst, String from) {
        if (comeBackHomeFirst) {
            comeBackToHomescreen(from);
        }
        pushFragment(disconnectM1Fragment, from);
    }

    /**
     * @param isAutoOpened - true when opened because an update is due, false from a button
     */
    public void openFirmwareUpdateFragment(boolean isAutoOpened, String from) {
        LogUtil.d2(TAG, "openFirmwareUpdateFragment(" + isAutoOpened + ", " + from + ")");
        if (firmwareUpdateFragment == null || !fragmentUtil.checkFragmentExists(firmwareUpdateFragment)) {
            firmwareUpdateFragment = new FirmwareUpdateFragment();
        }
        pushFragment(firmwareUpdateFragment, from);
    }

    public void openConnectInstructionFragment() {
        pushFragment(new ConnectInstructionFragment(), "openConnectInstructionFragment");
    }

    public void openViewPairingInstrustionFragment() {
        pushFragment(new PairingInstructionFragment(), "openViewPairingInstrustionFragment");
    }

    public void openControlSkateFragment() {
        pushFragment(new ControlRideFragment(), "openControlSkateFragment");
    }

    public void openModeFragment() {
        pushFragment(new ModeFragment(), "openModeFragment");
    }

    public void openProfileFragment() {
        pushFragment(new ProfileFragment(), "openProfileFragment");
    }

    public void openEditProfileFragment() {
        pushFragment(new EditProfileFragment(), "openEditProfileFragment");
    }

    public void openSettingFragment() {
        pushFragment(new SettingFragment(), "openSettingFragment");
    }

    public void openAboutFragment() {
        pushFragment(new AboutFragment(), "openAboutFragment");
    }

    public void openWebViewFragment(String from, String url) {
        pushFragment(WebViewFragment.newInstance(from, url), "openWebViewFragment");
    }

    /**
     * Opens the page in the browser, outside the app.
     */
    public void openWebPage(String url) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * The edited profile is stored: back to the profile screen, which refreshes.
     */
    @Override
    protected void onProfileInfoUpdated() {
        handleGoBack(false);
    }

    public void signOutFromApp() {
        SharedPref.clearAllDataOfCurrentUser(this);
        LoginManager.getInstance().logOut();
        startActivity(new Intent(this, AccountHomeActivity.class));
        finish();
    }
}
