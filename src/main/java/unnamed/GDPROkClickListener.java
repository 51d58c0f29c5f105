/*
 * Follows the same flow as GDPR2OkClickListener but for GDPRDialogFragment: dismiss, then pass the
 * four choices to GDPRManager.saveConsent in its order.
 */
package unnamed;

import android.view.View;

import com.tortavio.gdpr_lib.GDPRDialogFragment;
import com.tortavio.gdpr_lib.GDPRManager;

/**
 * Stores the choices of the plain consent dialog, closes it and reports them.
 */
public final class GDPROkClickListener implements View.OnClickListener {

    public final GDPRDialogFragment fragment;

    public GDPROkClickListener(GDPRDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        fragment.dismiss();
        // The report goes to whatever listener GDPRManager currently holds. Showing this dialog
        // directly does not set one, which is why ConsentTest assigns it by hand.
        GDPRManager.instance().saveConsent(fragment.requireContext().getApplicationContext(),
                GDPRDialogFragment.getAnalyticsCheckBox(fragment).isChecked(),
                GDPRDialogFragment.getCrashReportCheckBox(fragment).isChecked(),
                GDPRDialogFragment.getPersonalizedAdsButton(fragment).isChecked(),
                GDPRDialogFragment.getPaidVersionButton(fragment).isChecked());
    }
}
