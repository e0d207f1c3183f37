// Stand-in for the data-binding mapper that BRVAH's build carries: no bindings, no dependencies
// (DataBinderMapper's default collectDependencies).
package com.chad.library;

import androidx.databinding.DataBinderMapper;

public class DataBinderMapperImpl extends DataBinderMapper {
}
