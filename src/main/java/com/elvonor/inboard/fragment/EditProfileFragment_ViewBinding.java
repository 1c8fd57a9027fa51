/*
 * Connects EditProfileFragment's @BindView fields and @OnClick methods to its layout through
 * ButterKnife. The constructor looks up each required view, casts it and stores it on the
 * fragment. For clickable views it also installs a DebouncingOnClickListener that forwards to the
 * matching handler. Views given listeners are kept in this class's fields as well, so unbind can
 * detach them. unbind nulls the fragment's view fields, removes those listeners and then lets the
 * base binding release its own.
 */
package com.elvonor.inboard.fragment;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elvonor.inboard.R;

public class EditProfileFragment_ViewBinding extends BaseFragment_ViewBinding {
  /**
   * The fragment these bindings belong to; it becomes null in unbind, which makes a second unbind
   * throw.
   */
  private EditProfileFragment target;

  /**
   * Each of these fields holds one view given a click listener, kept only so unbind can clear that
   * listener.
   */
  private View view2131296381;

  private View view2131296692;

  private View view2131296682;

  private View view2131296700;

  private View view2131296380;

  private View view2131296685;

  private View view2131296694;

  private View view2131296687;

  private View view2131296384;

  private View view2131296712;

  private View view2131296698;

  /**
   * super binds the base fragment's views first. findRequiredView fails with a message naming the
   * field and method when an id is absent from the layout.
   */
  @UiThread
  public EditProfileFragment_ViewBinding(final EditProfileFragment target, View source) {
    super(target, source);

    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.edtDateOfBirth, "field 'edtDateOfBirth' and method 'onDateOfBirthClicked'");
    target.edtDateOfBirth = Utils.castView(view, R.id.edtDateOfBirth, "field 'edtDateOfBirth'", EditText.class);
    view2131296381 = view;
    // A debouncing listener ignores further clicks until the current one has been handled, so a
    // fast double tap does not run the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDateOfBirthClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.txvMale, "field 'txvMale' and method 'onGenderClicked'");
    target.txvMale = Utils.castView(view, R.id.txvMale, "field 'txvMale'", TextView.class);
    view2131296692 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // castParam casts the clicked view to TextView for onGenderClicked; all three gender views
        // share this handler and are told apart by their tags.
        target.onGenderClicked(Utils.castParam(p0, "doClick", 0, "onGenderClicked", 0, TextView.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.txvFemale, "field 'txvFemale' and method 'onGenderClicked'");
    target.txvFemale = Utils.castView(view, R.id.txvFemale, "field 'txvFemale'", TextView.class);
    view2131296682 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGenderClicked(Utils.castParam(p0, "doClick", 0, "onGenderClicked", 0, TextView.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.txvOther, "field 'txvOther' and method 'onGenderClicked'");
    target.txvOther = Utils.castView(view, R.id.txvOther, "field 'txvOther'", TextView.class);
    view2131296700 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGenderClicked(Utils.castParam(p0, "doClick", 0, "onGenderClicked", 0, TextView.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.edtCountry, "field 'edtCountry' and method 'onCountryClicked'");
    target.edtCountry = Utils.castView(view, R.id.edtCountry, "field 'edtCountry'", EditText.class);
    view2131296380 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The clicked view is passed on as an EditText, so the country dialog writes back into the
        // same field.
        target.onCountryClicked(Utils.castParam(p0, "doClick", 0, "onCountryClicked", 0, EditText.class));
      }
    });
    // First and last name have no click handler, so they are only looked up and cast.
    target.edtFirstName = Utils.findRequiredViewAsType(source, R.id.edtFirstName, "field 'edtFirstName'", EditText.class);
    target.edtLastName = Utils.findRequiredViewAsType(source, R.id.edtLastName, "field 'edtLastName'", EditText.class);
    view = Utils.findRequiredView(source, R.id.txvHeightUnit, "field 'txvHeightUnit' and method 'onHeightUnitClicked'");
    target.txvHeightUnit = Utils.castView(view, R.id.txvHeightUnit, "field 'txvHeightUnit'", TextView.class);
    view2131296685 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onHeightUnitClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.txvMetricUnit, "field 'txvMetricUnit' and method 'onMetricsUnitClicked'");
    target.txvMetricUnit = Utils.castView(view, R.id.txvMetricUnit, "field 'txvMetricUnit'", TextView.class);
    view2131296694 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMetricsUnitClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.txvImperialUnit, "field 'txvImperialUnit' and method 'onImperialUnitClicked'");
    target.txvImperialUnit = Utils.castView(view, R.id.txvImperialUnit, "field 'txvImperialUnit'", TextView.class);
    view2131296687 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onImperialUnitClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.edtHeight, "field 'edtHeight' and method 'onHeightClicked'");
    target.edtHeight = Utils.castView(view, R.id.edtHeight, "field 'edtHeight'", EditText.class);
    view2131296384 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onHeightClicked();
      }
    });
    // Weight is typed directly and has no handler; only its unit label below is clickable.
    target.edtWeight = Utils.findRequiredViewAsType(source, R.id.edtWeight, "field 'edtWeight'", EditText.class);
    view = Utils.findRequiredView(source, R.id.txvWeightUnit, "field 'txvWeightUnit' and method 'onWeightUnitClicked'");
    target.txvWeightUnit = Utils.castView(view, R.id.txvWeightUnit, "field 'txvWeightUnit'", TextView.class);
    view2131296712 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onWeightUnitClicked();
      }
    });
    // Not stored on this fragment here; only its click is bound, to the validate-and-submit
    // handler.
    view = Utils.findRequiredView(source, R.id.txvNext, "method 'validateDataAndSubmitProfileInfo'");
    view2131296698 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.validateDataAndSubmitProfileInfo();
      }
    });
  }

  /**
   * Clears the fragment's view fields, then the listeners, then calls super; calling it a second
   * time throws.
   */
  @Override
  public void unbind() {
    EditProfileFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.edtDateOfBirth = null;
    target.txvMale = null;
    target.txvFemale = null;
    target.txvOther = null;
    target.edtCountry = null;
    target.edtFirstName = null;
    target.edtLastName = null;
    target.txvHeightUnit = null;
    target.txvMetricUnit = null;
    target.txvImperialUnit = null;
    target.edtHeight = null;
    target.edtWeight = null;
    target.txvWeightUnit = null;

    // Removing each listener drops the view's reference to the fragment through its handler before
    // the view field is cleared.
    view2131296381.setOnClickListener(null);
    view2131296381 = null;
    view2131296692.setOnClickListener(null);
    view2131296692 = null;
    view2131296682.setOnClickListener(null);
    view2131296682 = null;
    view2131296700.setOnClickListener(null);
    view2131296700 = null;
    view2131296380.setOnClickListener(null);
    view2131296380 = null;
    view2131296685.setOnClickListener(null);
    view2131296685 = null;
    view2131296694.setOnClickListener(null);
    view2131296694 = null;
    view2131296687.setOnClickListener(null);
    view2131296687 = null;
    view2131296384.setOnClickListener(null);
    view2131296384 = null;
    view2131296712.setOnClickListener(null);
    view2131296712 = null;
    view2131296698.setOnClickListener(null);
    view2131296698 = null;

    super.unbind();
  }
}
