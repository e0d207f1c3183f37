// Stand-in for androidx data binding's DataBinderMapper (the library is not served): a mapper names the
// mappers of the libraries it depends on; by default none.
package androidx.databinding;

import java.util.Collections;
import java.util.List;

public abstract class DataBinderMapper {

    public List<DataBinderMapper> collectDependencies() {
        return Collections.emptyList();
    }
}
