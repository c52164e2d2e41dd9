// Stand-in for the LayaAir engine's native bridge: no JS engine runs here. The game's JS side is
// the list below, which keeps each script handed to it, in order, for a test to read.
package layaair.game.browser;

import java.util.Collections;
import java.util.List;
import java.util.ArrayList;

public class ConchJNI {

    public static final List<String> scripts = Collections.synchronizedList(new ArrayList<String>());

    public static void RunJS(String script) {
        scripts.add(script);
    }
}
