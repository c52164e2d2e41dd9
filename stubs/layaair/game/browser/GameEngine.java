// Stand-in for the LayaAir engine that runs the game: no rendering and no network. Its view is a
// plain View that keeps, as its tag, the URL that the engine was started on.
package layaair.game.browser;

import android.content.Context;
import android.view.View;

public class GameEngine {

    private final View view;

    public GameEngine(Context context, String url) {
        view = new View(context);
        view.setTag(url);
    }

    public View getView() {
        return view;
    }
}
