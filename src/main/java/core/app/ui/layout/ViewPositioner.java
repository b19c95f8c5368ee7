package core.app.ui.layout;

import android.view.View;

/**
 * Moves a view (the game's WebView) out of the way of a panel: offset pixels from the edge that
 * gravity names (a Gravity constant). The game screen's layout manager implements it.
 */
public interface ViewPositioner {
    void position(View view, int offset, int gravity);
}
