/** Whether the music plays, and its volume 0..5. */
public final class SoundSettings {
    boolean soundOn;
    int volume = 3;
}
