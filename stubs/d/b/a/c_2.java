// Stand-in for XXPermissions' OnPermissionCallback: a(granted, all) when permissions are granted,
// b(denied, never) when some are denied (empty by default).
package d.b.a;

import java.util.List;

public interface c_2 {

    void a(List<String> granted, boolean all);

    default void b(List<String> denied, boolean never) {
    }
}
