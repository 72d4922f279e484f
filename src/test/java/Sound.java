import javax.microedition.media.Player;
import javax.sound.midi.Sequencer;

/** Test helper: whether an MMAPI player really plays through Java's MIDI sequencer. */
public class Sound {
    public static boolean playing(Player player) throws Exception {
        if (player == null || player.getState() != Player.STARTED) {
            return false;
        }
        Sequencer sequencer = Phone.get(player, "sequencer");
        return sequencer.isOpen() && sequencer.isRunning();
    }
}
