/*
 * The OK handler of GDPR2DialogFragment closes the dialog, reads its four choices and hands them
 * to the shared GDPRManager. The manager stores them and reports them to the listener that
 * showDialog or start set.
 */
package unnamed;

import android.view.View;

import com.tortavio.gdpr_lib.GDPR2DialogFragment;
import com.tortavio.gdpr_lib.GDPRManager;

/**
 * Stores the choices of the consent dialog, closes it and reports them.
 */
public final class GDPR2OkClickListener implements View.OnClickListener {

    public final GDPR2DialogFragment fragment;

    public GDPR2OkClickListener(GDPR2DialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        fragment.dismiss();
        // The arguments must follow saveConsent's order: analytics, crash reports, personalised
        // ads, paid version. The application context is passed rather than the dismissed
        // fragment's own context.
        GDPRManager.instance().saveConsent(fragment.requireContext().getApplicationContext(),
                GDPR2DialogFragment.getAnalyticsCheckBox(fragment).isChecked(),
                GDPR2DialogFragment.getCrashReportCheckBox(fragment).isChecked(),
                GDPR2DialogFragment.getPersonalizedAdsButton(fragment).isChecked(),
                GDPR2DialogFragment.getPaidVersionButton(fragment).isChecked());
    }
}
