package app.di;

/**
 * Module instance handed to the providers, which build the dependencies themselves.
 */
public final class ModuleHolder {

}
