// Stand-in for the LayaAir engine's Java-to-JS callback: no JS engine runs here. Each callback
// that JS would receive is kept, in order, as {receiver, function name, data} for a test to read.
package layaair.game.browser;

import java.util.Collections;
import java.util.List;
import java.util.ArrayList;

public class ExportJavaFunction {

    public static final List<Object[]> callbacks = Collections.synchronizedList(new ArrayList<Object[]>());

    public static void CallBackToJS(Object receiver, String funcName, String data) {
        callbacks.add(new Object[]{receiver, funcName, data});
    }
}
