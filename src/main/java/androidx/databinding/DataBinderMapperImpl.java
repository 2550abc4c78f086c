package androidx.databinding;

/**
 * The app-level mapper the data-binding compiler generates: DataBindingUtil looks bindings up
 * through it, and it hands them to the app module's mapper.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.quarivo.mobilepro.DataBinderMapperImpl());
  }
}
