/*
 * Adds only a narrower constructor to GDPRLinkClickListener, so only a GDPR2DialogFragment can be
 * passed in.
 */
package unnamed;

import com.tortavio.gdpr_lib.GDPR2DialogFragment;

/**
 * Opens the privacy page from the consent dialog.
 */
public final class GDPR2LinkClickListener extends GDPRLinkClickListener {

    public GDPR2LinkClickListener(GDPR2DialogFragment fragment) {
        super(fragment);
    }
}
