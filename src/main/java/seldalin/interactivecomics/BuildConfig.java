package seldalin.interactivecomics;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
