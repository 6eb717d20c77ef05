package brariria.calculator.photo.vault.modules.ad;

import androidx.lifecycle.d;
import androidx.lifecycle.e;
import androidx.lifecycle.i_2;
import androidx.lifecycle.n_2;

/**
 * Forwards ON_START lifecycle events to {@link AppOpenManager}.
 */
public class AppOpenManager_LifecycleAdapter implements d {
  final AppOpenManager appOpenManager;

  AppOpenManager_LifecycleAdapter(AppOpenManager appOpenManager) {
    this.appOpenManager = appOpenManager;
  }

  @Override
  public void a(i_2 owner, e.a event, boolean onAny,
                n_2 logger) {
    boolean hasLogger = logger != null;
    if (onAny) {
      return;
    }
    if (event == e.a.ON_START) {
      if (!hasLogger || logger.a("onStart", 1)) {
        appOpenManager.onStart();
      }
      return;
    }
  }
}
