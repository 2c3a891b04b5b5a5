/*
 * Empty module class whose instance the repository providers check for null.
 */
package app.di;

public final class RepositoryModule {
}
