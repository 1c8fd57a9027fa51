/*
 * Fills the ten view fields of a FirmwareUpdateInProgressView from its layout and attaches a
 * long-click listener to the install bullet that calls onBulletInstallingUpdateLongClick. unbind
 * nulls every field, removes that listener and throws if called twice.
 */
package com.elvonor.inboard.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elvonor.inboard.R;

public class FirmwareUpdateInProgressView_ViewBinding implements Unbinder {
  private FirmwareUpdateInProgressView target;

  private View imvBulletInstallView;

  @UiThread
  public FirmwareUpdateInProgressView_ViewBinding(FirmwareUpdateInProgressView target) {
    this(target, target);
  }

  @UiThread
  public FirmwareUpdateInProgressView_ViewBinding(final FirmwareUpdateInProgressView target,
      View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing or the view has another type, so a layout
    // change that drops or retypes any of these views fails here.
    target.imvBulletReboot = Utils.findRequiredViewAsType(source, R.id.imvBulletRebootRflx, "field 'imvBulletReboot'", ImageView.class);
    target.imvBulletConnect = Utils.findRequiredViewAsType(source, R.id.imvBulletConnectRflx, "field 'imvBulletConnect'", ImageView.class);
    // The install bullet is looked up once and used both for the field and for the listener. It is
    // also kept in imvBulletInstallView for unbind.
    view = Utils.findRequiredView(source, R.id.imvBulletInstallUpdate, "field 'imvBulletInstall' and method 'onBulletInstallingUpdateLongClick'");
    target.imvBulletInstall = Utils.castView(view, R.id.imvBulletInstallUpdate, "field 'imvBulletInstall'", ImageView.class);
    imvBulletInstallView = view;
    // This is a plain OnLongClickListener, not a debouncing one. The true value returned by the
    // target decides that the press is consumed.
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        return target.onBulletInstallingUpdateLongClick();
      }
    });
    target.txvRebootRflx = Utils.findRequiredViewAsType(source, R.id.txvRebootRflx, "field 'txvRebootRflx'", TextView.class);
    target.txvConnectRflx = Utils.findRequiredViewAsType(source, R.id.txvConnectRflx, "field 'txvConnectRflx'", TextView.class);
    target.txvInstallUpdate = Utils.findRequiredViewAsType(source, R.id.txvInstallUpdate, "field 'txvInstallUpdate'", TextView.class);
    target.layoutRebooting = Utils.findRequiredViewAsType(source, R.id.layoutReboot, "field 'layoutRebooting'", LinearLayout.class);
    target.layoutConnecting = Utils.findRequiredViewAsType(source, R.id.layoutConnecting, "field 'layoutConnecting'", LinearLayout.class);
    target.layoutUpdateProgress = Utils.findRequiredViewAsType(source, R.id.layoutUpdateProgress, "field 'layoutUpdateProgress'", LinearLayout.class);
    target.progressBarUpdate = Utils.findRequiredViewAsType(source, R.id.progressBarUpdate, "field 'progressBarUpdate'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copied to a local before this.target is set to null, so the target's fields can still be
    // cleared.
    FirmwareUpdateInProgressView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imvBulletReboot = null;
    target.imvBulletConnect = null;
    target.imvBulletInstall = null;
    target.txvRebootRflx = null;
    target.txvConnectRflx = null;
    target.txvInstallUpdate = null;
    target.layoutRebooting = null;
    target.layoutConnecting = null;
    target.layoutUpdateProgress = null;
    target.progressBarUpdate = null;

    // The listener is removed through the stored reference because target.imvBulletInstall has
    // just been set to null.
    imvBulletInstallView.setOnLongClickListener(null);
    imvBulletInstallView = null;
  }
}
