// Stand-in for the data-binding library's own base-adapters mapper: no bindings, no dependencies
// (DataBinderMapper's default collectDependencies).
package androidx.databinding.library.baseAdapters;

import androidx.databinding.DataBinderMapper;

public class DataBinderMapperImpl extends DataBinderMapper {
}
