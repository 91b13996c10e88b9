/*
 * Sets four fields of a MainActivity from providers of Session, AuthFailureRelay, AppPrefs and
 * DiscoveryLocate. create stores the providers; injectMembers then calls get on each one and
 * writes the result through the matching static setter, which assigns the activity's field
 * directly, so those fields must be visible from this package and stay unset until injection runs.
 */
package com.raldania.ipsnap;

import com.raldania.ipsnap.core.AppPrefs;
import com.raldania.ipsnap.core.AuthFailureRelay;
import com.raldania.ipsnap.core.DiscoveryLocate;
import com.raldania.ipsnap.core.Session;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  private final Provider<Session> sessionProvider;

  private final Provider<AuthFailureRelay> authFailureProvider;

  private final Provider<AppPrefs> prefsProvider;

  private final Provider<DiscoveryLocate> discoveryLocateProvider;

  private MainActivity_MembersInjector(Provider<Session> sessionProvider,
      Provider<AuthFailureRelay> authFailureProvider, Provider<AppPrefs> prefsProvider,
      Provider<DiscoveryLocate> discoveryLocateProvider) {
    this.sessionProvider = sessionProvider;
    this.authFailureProvider = authFailureProvider;
    this.prefsProvider = prefsProvider;
    this.discoveryLocateProvider = discoveryLocateProvider;
  }

  /**
   * Fetches one value from each provider per call, in the order session, auth failure, prefs,
   * discovery locate; whether repeat calls yield the same instances depends on each provider's
   * scope.
   */
  @Override
  public void injectMembers(MainActivity instance) {
    injectSession(instance, sessionProvider.get());
    injectAuthFailure(instance, authFailureProvider.get());
    injectPrefs(instance, prefsProvider.get());
    injectDiscoveryLocate(instance, discoveryLocateProvider.get());
  }

  /**
   * Only way to build the injector, since the constructor is private.
   */
  public static MembersInjector<MainActivity> create(Provider<Session> sessionProvider,
      Provider<AuthFailureRelay> authFailureProvider, Provider<AppPrefs> prefsProvider,
      Provider<DiscoveryLocate> discoveryLocateProvider) {
    return new MainActivity_MembersInjector(sessionProvider, authFailureProvider, prefsProvider, discoveryLocateProvider);
  }

  /**
   * The setters are public and static, so a single field can be set directly with a value, without
   * any providers.
   */
  public static void injectSession(MainActivity instance, Session session) {
    instance.session = session;
  }

  public static void injectAuthFailure(MainActivity instance, AuthFailureRelay authFailure) {
    instance.authFailure = authFailure;
  }

  public static void injectPrefs(MainActivity instance, AppPrefs prefs) {
    instance.prefs = prefs;
  }

  public static void injectDiscoveryLocate(MainActivity instance,
      DiscoveryLocate discoveryLocate) {
    instance.discoveryLocate = discoveryLocate;
  }
}
