package net.quatevik.rock_classic_music_radio_psychedelic_progressive;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "net.quatevik.rock_classic_music_radio_psychedelic_progressive";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 31;
  public static final String VERSION_NAME = "7.1.1";
}
