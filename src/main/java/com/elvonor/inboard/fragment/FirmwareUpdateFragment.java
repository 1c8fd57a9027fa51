/*
 * Runs a firmware update screen for two Bluetooth devices, M1 and Rflx, by swapping one of five
 * custom views in and out of a single container. onCreateView builds the views, registers the
 * fragment as their click listener and shows the change log view. The host activity then pushes
 * DFU step data in through updateUiWhenReceiveDfuData and Bluetooth events through the other
 * public methods. Clicks from the views come back through onViewClicked, which starts the update,
 * finishes it or leaves the screen. State is shared with MainActivity through dfuDeviceType and
 * its DFU flags, and with the application object through saved firmware versions, while two debug
 * dialogs jump between views and send device commands.
 */
package com.elvonor.inboard.fragment;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import butterknife.BindView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.elvonor.inboard.FSApp;
import com.elvonor.inboard.MainActivity;
import com.elvonor.inboard.R;
import com.elvonor.inboard.callback.CustomViewCallBack;
import com.elvonor.inboard.connection.ble.ConnManagerContainer;
import com.elvonor.inboard.connection.ble.DeviceConfig;
import com.elvonor.inboard.connection.ble.DeviceInfo;
import com.elvonor.inboard.connection.ble.DeviceParser;
import com.elvonor.inboard.connection.ble.DfuService;
import com.elvonor.inboard.connection.ble.InboardDeviceType;
import com.elvonor.inboard.connection.ble.InboardServiceData;
import com.elvonor.inboard.connection.ble.ServiceType;
import com.elvonor.inboard.utils.LogUtil;
import com.elvonor.inboard.view.FirmwareUpdateAndContinueView;
import com.elvonor.inboard.view.FirmwareUpdateCompleteView;
import com.elvonor.inboard.view.FirmwareUpdateErrorView;
import com.elvonor.inboard.view.FirmwareUpdateInProgressView;
import com.elvonor.inboard.view.PreFirmwareUpdateView;

import java.util.Arrays;
import java.util.List;

import org.javatuples.Triplet;

/**
 * Implements CustomViewCallBack so that every view created in initViews reports its clicks to
 * onViewClicked here.
 */
public class FirmwareUpdateFragment extends BaseFragment implements CustomViewCallBack {
    @BindView(R.id.containerFirmwareUpdate)
    FrameLayout containerFirmwareUpdate;

    /**
     * These five views are created in initViews and are compared by identity throughout to tell
     * which screen is showing, so they are null until onCreateView has run.
     */
    private PreFirmwareUpdateView preFirmwareUpdateView;
    private FirmwareUpdateInProgressView firmwareUpdateInProgressView;
    private FirmwareUpdateCompleteView firmwareUpdateCompleteView;
    private FirmwareUpdateErrorView firmwareUpdateErrorView;
    private FirmwareUpdateAndContinueView firmwareUpdateAndContinueView;

    // View currently shown in the container; used when Bluetooth is turned off
    // to keep the error or updating view
    private View currentView;

    private final int DELAY_START_CONTINUE_TO_UPDATE = 3000;

    /**
     * Builds a list dialog in which each item's index selects the action in the if-chain below, so
     * the order of the strings and the order of the branches must stay in step; for example,
     * picking the eighth item gives position 7, which calls forceEnterRflxBootloaderForTesting.
     */
    public void handlePrimaryCheatActivate() {
        final List<String> items = Arrays.asList(
                "Change log & Update button",
                "FirmwareUpdateInProgressView",
                "Update Complete: no more M1",
                "Update Complete: next M1",
                "Update Complete: Fail",
                "Show M1 and Rflx version",
                "Show M1 and Rflx MAC address",
                "Enter Rflx bootloader",
                "Toggle LED",
                "Forget Device",
                "Inboard: startAdvertising",
                "Inboard: startGattServer",
                "Inboard: stopGattServer",
                "DFU: startAdvertising",
                "App info",
                "Share Connection Debug log");

        MaterialDialog dialog = new MaterialDialog.Builder(getContext())
                .title("Switch to DFU screen")
                .items(items)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView,
                                            int position, CharSequence text) {
                        LogUtil.d2(TAG, "Click on @pos=" + position + ": " + items.get(position));
                        DeviceInfo deviceInfo = mainActivity.getDeviceInfo();
                        ConnManagerContainer connManagerContainer = mainActivity
                                .getConnManagerContainer();
                        // Returns before any branch when device info or the connection container
                        // is missing, so even the pure view switches at positions 0 to 4 do
                        // nothing until both exist.
                        if (deviceInfo == null || connManagerContainer == null) {
                            return;
                        }
                        // Positions 0 to 4 only swap the visible view and leave device and
                        // activity state as it is.
                        if (position == 0) {
                            handleView(preFirmwareUpdateView);
                        } else if (position == 1) {
                            handleView(firmwareUpdateInProgressView);
                        } else if (position == 2) {
                            handleView(firmwareUpdateCompleteView);
                        } else if (position == 3) {
                            handleView(firmwareUpdateAndContinueView);
                        } else if (position == 4) {
                            handleView(firmwareUpdateErrorView);
                        } else if (position == 5) {
                            // Reads the third element of each version triplet, which
                            // onDfuCompleted100 fills with the result of
                            // DeviceParser.parserVersionFrom.
                            String m1FwVersion = deviceInfo.m1FirmwareVersion.getValue2();
                            String rflxFwVersion = deviceInfo.rflxFirmwareVersion.getValue2();
                            String strVersion = "M1: v" + m1FwVersion + ";  Rflx: v" + rflxFwVersion;
                            Toast.makeText(getContext(), strVersion, Toast.LENGTH_LONG).show();
                        } else if (position == 6) {
                            String strDevice = "M1: "  + connManagerContainer.bluetoothDeviceM1
                                    + ";  Rflx: "  + connManagerContainer.bluetoothDeviceRflx;
                            Toast.makeText(getContext(), strDevice, Toast.LENGTH_LONG).show();
                        } else if (position == 7) {
                            forceEnterRflxBootloaderForTesting();
                        } else if (position == 8) {
                            // The LED command is sent through the Inboard GATT service only while
                            // M1 is connected; otherwise the tester just gets a hint toast.
                            if (deviceInfo.isM1Connected) {
                                Toast.makeText(getContext(), "Toggle LED...",
                                        Toast.LENGTH_SHORT).show();
                                mainActivity.getConnManagerContainer()
                                        .gattServiceInboard.sendControlPointToDevice(
                                        InboardServiceData.ControlPointFlag.LedToggle);
                            } else {
                                Toast.makeText(getContext(), "Please connect to M1 to toggle LED...",
                                        Toast.LENGTH_SHORT).show();
                            }
                        } else if (position == 9) {
                            // Unpairing also needs a live M1 connection, because it acts on the
                            // container's bluetoothDeviceM1.
                            if (deviceInfo.isM1Connected) {
                                Toast.makeText(getContext(), "Unpair device...",
                                        Toast.LENGTH_SHORT).show();
                                ConnManagerContainer.unpairDevice(
                                        mainActivity.getConnManagerContainer().bluetoothDeviceM1);
                            } else {
                                Toast.makeText(getContext(), "Please connect to M1 to unpair device...",
                                        Toast.LENGTH_SHORT).show();
                            }
                        } else if (position == 10) {
                            // The string argument names the caller, the same way onDfuCompleted100
                            // passes its own tags to these advertising calls.
                            mainActivity.getConnManagerContainer().startAdvertising(
                                    ServiceType.Inboard, "CheatDialog");
                        } else if (position == 11) {
                            mainActivity.getConnManagerContainer().startGattServer(
                                    ServiceType.Inboard, "CheatDialog");
                        } else if (position == 12) {
                            mainActivity.getConnManagerContainer().stopGattServer(
                                    true, ServiceType.Inboard, "CheatDialog");
                        } else if (position == 13) {
                            mainActivity.getConnManagerContainer().startAdvertising(
                                    ServiceType.Dfu, "CheatDialog");
                        } else if (position == 14) {
                            // Mixes fixed text with Build fields, so only the device and Android
                            // version lines change from phone to phone.
                            String infoStr = "- App name: " + getString(R.string.app_name) + "\n" +
                                    "- App ID: com.example.app\n" +
                                    "- Build type: release\n" +
                                    "- Version: 1.0.1\n" +
                                    "- Flavor: prod\n" +
                                    "- Environment: jenkins\n" +
                                    "- Device: " + Build.MANUFACTURER + " " + Build.MODEL + "\n" +
                                    "- Android OS: " + Build.VERSION.RELEASE
                                    + "; API level: " + Build.VERSION.SDK_INT;
                            MaterialDialog build = new MaterialDialog.Builder(getContext())
                                    .title("App info")
                                    .content(infoStr)
                                    .build();
                            build.show();
                        } else if (position == 15) {
                            FSApp.shareConnectionDebugLog(getContext());
                        }
                    }
                }).build();

        dialog.show();
    }

    /**
     * Offers test states only for the change log view and the in-progress view; for any other
     * view, and when no view has been shown yet, no dialog appears.
     */
    public void handleSecondaryCheatActivate() {
        if (currentView == null) {
            return;
        }
        String title = "";
        List<String> items = null;

        if (currentView == preFirmwareUpdateView) {
            title = "PreFirmwareUpdateView";
            items = Arrays.asList(
                    "Update:None: M1:false, Rflx:false",
                    "Update:None: M1:true, Rflx:false",
                    "Update:M1: M1:false, Rflx:false",
                    "Update:M1: M1:true, Rflx:false",
                    "Update:Rflx: M1:false, Rflx:false",
                    "Update:Rflx: M1:false, Rflx:true");
        } else if (currentView == firmwareUpdateInProgressView) {
            title = "FirmwareUpdateInProgressView";
            items = Arrays.asList(
                    "InProgress: Reboot: None",
                    "InProgress: Reboot: InProgress",
                    "InProgress: Reboot: Done",
                    "InProgress: Connect: None",
                    "InProgress: Connect: InProgress",
                    "InProgress: Connect: Done",
                    "InProgress: InstallUpdate: None",
                    "InProgress: InstallUpdate: InProgress 50%",
                    "InProgress: InstallUpdate: Done");
        }
        if (items != null) {
            // items is assigned more than once and so is not effectively final; the anonymous
            // callback needs this final copy to read the labels.
            final List<String> list = items;
            MaterialDialog dialog = new MaterialDialog.Builder(getContext())
                    .title(title)
                    .items(items)
                    .itemsCallback(new MaterialDialog.ListCallback() {
                        @Override
                        public void onSelection(MaterialDialog dialog, View view,
                                                int position, CharSequence text) {
                            LogUtil.d2(TAG, "Click on @pos=" + position + ": " + list.get(position));
                            // currentView is checked again when an item is picked, because the
                            // shown view can change while the dialog is open; if it is neither
                            // view, the pick is ignored.
                            if (currentView == preFirmwareUpdateView) {
                                handleQuickSwitchViewForPreFwUpdate(position);
                            } else if (currentView == firmwareUpdateInProgressView) {
                                handleQuickSwitchViewForInProgress(position);
                            }

                        }
                    })
                    .build();
            dialog.show();
        }
    }

    /**
     * Sends the RflxEnterDFUMode control point through the Inboard GATT service, and only while
     * Rflx is connected; deviceInfo is not null-checked here, as the debug dialog already returned
     * when it was missing.
     */
    private void forceEnterRflxBootloaderForTesting() {
        DeviceInfo deviceInfo = mainActivity.getDeviceInfo();
        if (!deviceInfo.isRflxConnected) {
            Toast.makeText(mainActivity, "Please turn on Rflx first and try again!",
                    Toast.LENGTH_SHORT).show();
        } else {
            mainActivity.getConnManagerContainer().gattServiceInboard.sendControlPointToDevice(
                    InboardServiceData.ControlPointFlag.RflxEnterDFUMode);
        }
    }

    /**
     * Returns the current view only when it is null or the change log view; every other view
     * yields null. When the update is in progress, it first switches to the error view and shows
     * an error dialog, while the complete, error and continue views are left in place.
     */
    public View viewShouldBackToSetupBluetoothWhenTurnOff() {
        // 1) No view yet, or still on the change log screen: return it as is
        if (currentView == null || currentView == preFirmwareUpdateView) {
            return currentView;
        }

        // 2) Bluetooth was turned off in the middle of the update process
        // => handle it like an update error
        if (currentView == firmwareUpdateInProgressView) {
            LogUtil.d2(TAG, "There was an error when updating firmware update. " +
                    "Need to hanlde error view.");
            handleView(firmwareUpdateErrorView);
            // The message names M1 by default and is rebuilt for RFLX only, so a dfuDeviceType of
            // None or M1 both yield the M1 text.
            String msg = String.format(getString(R.string.msg_update_error_dlg), "M1");
            if (mainActivity.dfuDeviceType == InboardDeviceType.RFLX) {
                msg = String.format(getString(R.string.msg_update_error_dlg), "RFLX");
            }
            // The dialog builder needs the fragment's context, which is not available once the
            // fragment is detached, so the dialog is skipped then while the error view is still
            // shown.
            if (!isDetached()) {
                new MaterialDialog.Builder(getContext())
                        .title(getString(R.string.msg_update_error_title_dlg))
                        .content(msg)
                        .positiveText(getString(R.string.btn_ok))
                        .show();
            }
        }
        return null;
    }

    /**
     * Maps the nine debug items to handleSteps(step, state, progress) in groups of three per step
     * 1 to 3, with state null, FALSE, then TRUE; for example, position 7 gives step 3, FALSE, 50,
     * which the label calls install in progress at 50 percent.
     */
    private void handleQuickSwitchViewForInProgress(int position) {
        if (position == 0) {
            firmwareUpdateInProgressView.handleSteps(1, null, 0);
        } else if (position == 1) {
            firmwareUpdateInProgressView.handleSteps(1, Boolean.FALSE, 0);
        } else if (position == 2) {
            firmwareUpdateInProgressView.handleSteps(1, Boolean.TRUE, 0);
        } else if (position == 3) {
            firmwareUpdateInProgressView.handleSteps(2, null, 0);
        } else if (position == 4) {
            firmwareUpdateInProgressView.handleSteps(2, Boolean.FALSE, 0);
        } else if (position == 5) {
            firmwareUpdateInProgressView.handleSteps(2, Boolean.TRUE, 0);
        } else if (position == 6) {
            firmwareUpdateInProgressView.handleSteps(3, null, 0);
        } else if (position == 7) {
            firmwareUpdateInProgressView.handleSteps(3, Boolean.FALSE, 50);
        } else if (position == 8) {
            firmwareUpdateInProgressView.handleSteps(3, Boolean.TRUE, 100);
        }
    }

    /**
     * Maps six debug items to updateTextAndButton with the same argument order that
     * updateContentOfDfuChangeLogAndButton uses: M1 connected, Rflx connected, then the device
     * needing an update; position 5, for example, gives Rflx connected with RFLX to update.
     */
    private void handleQuickSwitchViewForPreFwUpdate(int position) {
        if (position == 0) {
            preFirmwareUpdateView.updateTextAndButton(false, false, InboardDeviceType.None);
        } else if (position == 1) {
            preFirmwareUpdateView.updateTextAndButton(true, false, InboardDeviceType.None);
        } else if (position == 2) {
            preFirmwareUpdateView.updateTextAndButton(false, false, InboardDeviceType.M1);
        } else if (position == 3) {
            preFirmwareUpdateView.updateTextAndButton(true, false, InboardDeviceType.M1);
        } else if (position == 4) {
            preFirmwareUpdateView.updateTextAndButton(false, false, InboardDeviceType.RFLX);
        } else if (position == 5) {
            preFirmwareUpdateView.updateTextAndButton(false, true, InboardDeviceType.RFLX);
        }
    }

    /**
     * Supplies the layout resource for this screen to BaseFragment.
     */
    @Override
    protected int getContainerViewId() {
        return R.layout.firmware_update_fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The header fields txvBack, layoutBack, txvTitle and txvNext come from BaseFragment and
        // are used only after super.onCreateView has returned the view.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        view.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorFirmwareUpdateBg));

        txvBack.setText(getString(R.string.str_setting));
        // The back row and the next button are hidden, so leaving the screen goes through
        // onBackClicked or the views' own buttons.
        layoutBack.setVisibility(View.INVISIBLE);

        txvTitle.setText(getString(R.string.str_firmware_update));
        txvNext.setVisibility(View.INVISIBLE);

        // initViews must run before handleView, since handleView calls equals on the view it gets
        // and would fail on a null field.
        initViews();
        // If containerFirmwareUpdate is not bound by now, handleView does nothing and currentView
        // stays null.
        handleView(preFirmwareUpdateView);

        return view;
    }

    /**
     * Creates fresh views every time onCreateView runs, then makes this fragment the listener of
     * each so their clicks reach onViewClicked.
     */
    private void initViews() {
        preFirmwareUpdateView = new PreFirmwareUpdateView(getContext());
        firmwareUpdateInProgressView = new FirmwareUpdateInProgressView(getContext());
        firmwareUpdateCompleteView = new FirmwareUpdateCompleteView(getContext());
        firmwareUpdateErrorView = new FirmwareUpdateErrorView(getContext());
        firmwareUpdateAndContinueView = new FirmwareUpdateAndContinueView(getContext());

        preFirmwareUpdateView.setCustomViewListener(this);
        firmwareUpdateInProgressView.setCustomViewListener(this);
        firmwareUpdateCompleteView.setCustomViewListener(this);
        firmwareUpdateErrorView.setCustomViewListener(this);
        firmwareUpdateAndContinueView.setCustomViewListener(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Fills in the change log text once the activity exists, which also sets the activity's
        // dfuDeviceType that later steps read.
        updateContentOfDfuChangeLogAndButton("onActivityCreated");
    }

    /**
     * Switches to the error view whatever screen is showing, unlike
     * viewShouldBackToSetupBluetoothWhenTurnOff, which only does so from the in-progress view.
     */
    public void updateUiWhenBluetoothDisconnect() {
        handleView(firmwareUpdateErrorView);
    }

    /**
     * The from argument is used only in the log. The method recomputes which device needs an
     * update from DeviceInfo, writes it to the activity's dfuDeviceType and redraws the change log
     * view with the current connection flags; nothing happens while mainActivity is null.
     */
    public void updateContentOfDfuChangeLogAndButton(String from) {
        LogUtil.d2(TAG, "updateContentOfDfuChangeLogAndButton(" + from + ") ---");
        if (mainActivity != null) {
            // Re-read the DeviceInfo to find out which device needs a firmware update
            DeviceInfo deviceInfo = mainActivity.getDeviceInfo();
            LogUtil.d2(TAG, "DebugFwVer: Before updateContentOfDfuChangeLogAndButton() "
                    + deviceInfo.getDebugStringFirmwareVersion());
            // This value drives the in-progress header in onDfuButtonUpdateClicked, the error
            // dialog text and the branch taken in onDfuCompleted100.
            mainActivity.dfuDeviceType = deviceInfo.needUpdateFirmware();
            LogUtil.d2(TAG, "DebugFwVer: on updateContentOfDfuChangeLogAndButton(), set dfuDeviceType="
                    + mainActivity.dfuDeviceType);
            preFirmwareUpdateView.updateTextAndButton(
                    deviceInfo.isM1Connected, deviceInfo.isRflxConnected,
                    mainActivity.dfuDeviceType);
        }
    }

    /**
     * Replaces the container's single child with the given view. The title is changed only for the
     * error, in-progress and complete views, so the change log and continue views keep whatever
     * title was last set; when the container is null, nothing changes, not even currentView.
     */
    private void handleView(View view) {
        if (containerFirmwareUpdate != null) {
            if (currentView != null) {
                containerFirmwareUpdate.removeView(currentView);
            }
            // equals is called on the argument, so a null view throws here after the old view has
            // already been removed.
            if (view.equals(firmwareUpdateErrorView)) {
                txvTitle.setText(getString(R.string.str_failure));
            } else if (view.equals(firmwareUpdateInProgressView)) {
                txvTitle.setText(getString(R.string.str_in_progress));
            } else if (view.equals(firmwareUpdateCompleteView)) {
                txvTitle.setText(getString(R.string.update_complete));
            }
            // currentView must be updated before addView so the next call removes this view and
            // the debug dialogs see the right screen.
            currentView = view;
            containerFirmwareUpdate.addView(view);
            LogUtil.d2(TAG, "handleView => " + view.getClass().getSimpleName());
            // Fills mainActivity lazily from the host activity; the cast requires the host to be
            // MainActivity.
            if (mainActivity == null && getActivity() != null) {
               mainActivity = (MainActivity) getActivity();
            }
            if (mainActivity != null) {
                LogUtil.d2(TAG, "DebugFwVer: After handleView(" + view.getClass().getSimpleName()
                        + ") " + mainActivity.getDeviceInfo().getDebugStringFirmwareVersion()
                        + ", dfuDeviceType: " + mainActivity.dfuDeviceType);
            }
        }
    }

    /**
     * Turns the DFU step into the numbers 1 to 3 that handleSteps takes; any other step leaves
     * step at 0, which is still passed on together with the state and progress.
     */
    public void updateUiWhenReceiveDfuData(@NonNull DfuService.DfuStep dfuStep, Boolean enableState,
                                           int progress) {
        LogUtil.d(TAG, "updateUiWhenReceiveDfuData>>" + dfuStep
                + ">>" + enableState + " @progress=" + progress);
        int step = 0;
        if (dfuStep == DfuService.DfuStep.Step1) step = 1;
        else if (dfuStep == DfuService.DfuStep.Step2) step = 2;
        else if (dfuStep == DfuService.DfuStep.Step3) step = 3;

        // This log reads mainActivity's device info, so Step1 and Step2 data expect the fragment
        // to be attached to its activity.
        if (dfuStep == DfuService.DfuStep.Step1 || dfuStep == DfuService.DfuStep.Step2) {
            LogUtil.d2(TAG, "DebugFwVer: Before firmwareUpdateInProgressView.handleSteps(" + dfuStep + ") "
                    + mainActivity.getDeviceInfo().getDebugStringFirmwareVersion()
                    + ", dfuDeviceType: " + mainActivity.dfuDeviceType);
        }
        firmwareUpdateInProgressView.handleSteps(step, enableState, progress);
    }

    /**
     * Dispatches clicks from the five views by view id. A click on the update progress layout
     * counts as the update having reached 100 percent; txvOk and txvCarryOn both close the
     * activity; two ids share the connection debug log.
     */
    @Override
    public void onViewClicked(View view, Object data) {
        switch (view.getId()) {
            case R.id.layoutUpdateProgress:
                onDfuCompleted100();
                break;
            case R.id.txvUpdateRFLX:
                onDfuButtonUpdateClicked();
                break;
            case R.id.txvOk:
                mainActivity.finish();
                break;
            case R.id.txvCarryOn:
                getActivity().finish();
                break;
            case R.id.txvRflxUpdated:
                onDfuCompletedAndShowContinueM1();
                break;
            case R.id.txvViewPairing:
                if (mainActivity != null) {
                    mainActivity.openViewPairingInstrustionFragment();
                }
                break;
            case R.id.imvBulletInstallUpdate:
            case R.id.textViewDfuKeyUpdate:
                FSApp.shareConnectionDebugLog(getContext());
                break;
            default:
                break;
        }
    }

    /**
     * Back closes the whole activity instead of returning to an earlier view in the container.
     */
    @Override
    void onBackClicked() {
        mainActivity.finish();
    }

    /**
     * Clears isInDfuPeriod and drops the Rflx connection whichever device was updated. For Rflx,
     * it records the new Rflx version and copies both versions into FSApp for use after
     * MainActivity restarts, then checks whether M1 still needs an update. For M1, it clears those
     * saved copies and records the new M1 version. It then moves advertising from the DFU service
     * to the Inboard service and shows the continue or complete view.
     */
    private void onDfuCompleted100() {
        mainActivity.isInDfuPeriod = false;

        DeviceInfo deviceInfo = mainActivity.getDeviceInfo();
        ConnManagerContainer connManagerContainer = mainActivity.getConnManagerContainer();
        LogUtil.d2(TAG, "R.id.layoutUpdateProgress: DFU is DONE: onDfuCompleted100, "
                  + "bluetoothDeviceRflx=" + connManagerContainer.bluetoothDeviceRflx);
        connManagerContainer.cancelConnectionForRflxDevice();
        boolean continueDfuM1AfterRflx = false;
        boolean isRflx = (mainActivity.dfuDeviceType == InboardDeviceType.RFLX);
        FSApp fsApp = (FSApp) mainActivity.getApplication();
        if (isRflx) {
            LogUtil.d2(TAG, "Because Dfu for Rflx is DONE, set bluetoothDeviceRflx = NuLL");
            // The Rflx device is forgotten once its update is done, so a later connection has to
            // find it again.
            connManagerContainer.bluetoothDeviceRflx = null;
            // if Rflx is updated firmware and M1 also needs to be updated => continue to connect
            // M1 device to update next => set device type to M1 (for preparing for next update)
            continueDfuM1AfterRflx = deviceInfo.needUpdateM1Firmware();
            if (continueDfuM1AfterRflx) {
                mainActivity.dfuDeviceType = InboardDeviceType.M1;
                mainActivity.isInDfuSuccessAndWaiForReconnect = Boolean.TRUE;
            }
            LogUtil.d2(TAG, "DebugFwVer: DFU for Rflx is done. @continueDfuM1AfterRflx="
                    + continueDfuM1AfterRflx + " dfuDeviceType=" + mainActivity.dfuDeviceType);

            // Store the updated Rflx firmware version in DeviceInfo
            deviceInfo.rflxFirmwareVersion = new Triplet<>(InboardDeviceType.RFLX,
                    DeviceConfig.CURRENT_RFLX_DFU_VERSION,
                    DeviceParser.parserVersionFrom(DeviceConfig.CURRENT_RFLX_DFU_VERSION));
            LogUtil.d2(TAG, "... DebugFwVer: and set rflxFirmwareVersion to v"
                    + deviceInfo.rflxFirmwareVersion.getValue2() + " @int="
                    + deviceInfo.rflxFirmwareVersion.getValue1());
            LogUtil.d2(TAG, "... note: DebugFwVer: M1 is " + deviceInfo.m1FirmwareVersion.getValue2());

            LogUtil.d2(TAG, "DebugFwVer: Save m1FirmwareVersion and rflxFirmwareVersion to FSApp"
                    + " in order to restore after restart MainActivity");
            // New triplets built from the same elements give FSApp its own triplet objects;
            // m1FirmwareVersion must already be set here, or getValue0 fails.
            fsApp.m1FirmwareVersion = new Triplet<>(deviceInfo.m1FirmwareVersion.getValue0(),
                        deviceInfo.m1FirmwareVersion.getValue1(),
                        deviceInfo.m1FirmwareVersion.getValue2());
            fsApp.rflxFirmwareVersion = new Triplet<> (deviceInfo.rflxFirmwareVersion.getValue0(),
                    deviceInfo.rflxFirmwareVersion.getValue1(),
                    deviceInfo.rflxFirmwareVersion.getValue2());
        } else {
            // After an M1 update, the saved copies are cleared so a later restart does not restore
            // versions from an earlier Rflx pass.
            fsApp.m1FirmwareVersion = null;
            fsApp.rflxFirmwareVersion = null;

            deviceInfo.m1FirmwareVersion = new Triplet<>(InboardDeviceType.M1,
                    DeviceConfig.CURRENT_M1_DFU_VERSION,
                    DeviceParser.parserVersionFrom(DeviceConfig.CURRENT_M1_DFU_VERSION));
            LogUtil.d2(TAG, "... DebugFwVer: and set m1FirmwareVersion to "
                    + deviceInfo.m1FirmwareVersion.getValue2()
                    + " , verI=" + deviceInfo.m1FirmwareVersion.getValue1());
        }

        // Stopping DFU advertising before starting Inboard advertising returns the app to normal
        // service once the update is over.
        mainActivity.getConnManagerContainer().stopAdvertising(ServiceType.Dfu,
                "StopDfuWhenCompleted100");
        mainActivity.getConnManagerContainer().startAdvertising(ServiceType.Inboard,
                "DfuDoneContinueStartAdvt");

        // The continue view appears only after an Rflx update while M1 still needs one; every M1
        // update ends on the complete view.
        if (continueDfuM1AfterRflx) {
            // Show UI ask user to continue updating next M1
            handleView(firmwareUpdateAndContinueView);
        } else {
            handleView(firmwareUpdateCompleteView);
        }
    }

    /**
     * Clears the reconnect flag set in onDfuCompleted100 before asking the activity which screen
     * follows, so the activity no longer treats the app as waiting for M1 to reconnect.
     */
    private void onDfuCompletedAndShowContinueM1() {
        mainActivity.isInDfuSuccessAndWaiForReconnect = Boolean.FALSE;

        LogUtil.d2(TAG, "onDfuCompletedAndShowContinueM1 => "
                + "show next screen: M1DisConnect or Dfu:ChangeLog?");
        mainActivity.handleNextScreenAfterDfuRflxToM1AndConnected("DfuSuccessContinue");
    }

    /**
     * isInDfuPeriod stays true until onDfuCompleted100 clears it. The header text follows
     * dfuDeviceType, and the in-progress view is put in place before the activity starts the
     * update, so it is already showing when step data reaches updateUiWhenReceiveDfuData.
     */
    private void onDfuButtonUpdateClicked() {
        mainActivity.isInDfuPeriod = true;;
        firmwareUpdateInProgressView.updateText(mainActivity.dfuDeviceType);      // update UI: update header text based on the dfuDeviceType
        handleView(firmwareUpdateInProgressView);
        mainActivity.onButtonStartUpdateClick();
    }
}
