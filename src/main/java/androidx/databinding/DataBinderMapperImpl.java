/*
 * Registers the app's layout mapper, so data-binding lookups by layout id reach the five app
 * bindings.
 */
package androidx.databinding;

/**
 * Hand-written stand-in for the class the data-binding compiler generates into every app:
 * {@link DataBindingUtil} instantiates exactly this name.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.iw.enrichwisewealth.DataBinderMapperImpl());
  }
}
