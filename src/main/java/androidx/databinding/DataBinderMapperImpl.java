/*
 * Its package-private constructor adds the app's own mapper, so DataBindingUtil finds the app's
 * bindings through it.
 */
package androidx.databinding;

/**
 * The mapper DataBindingUtil loads: it merges the app's mapper with the ones it depends on.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new ca.brinera.mobile.DataBinderMapperImpl());
  }
}
