/*
 * Supplies the View that a dialog shows, through one method.
 */
package jaldalix.optional.cloudgame;

import android.view.View;

public interface DialogViewProvider {
    View getDialogView();
}
