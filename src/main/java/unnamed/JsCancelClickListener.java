/*
 * Dialog click listener that cancels a JavaScript dialog's pending result, whatever button index
 * it receives.
 */
package unnamed;

import android.content.DialogInterface;
import android.webkit.JsResult;

public final class JsCancelClickListener implements DialogInterface.OnClickListener {

    public final JsResult result;

    public JsCancelClickListener(JsResult result) {
        this.result = result;
    }

    @Override
    public final void onClick(DialogInterface di, int i) {
        result.cancel();
    }
}
