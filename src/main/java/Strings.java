/**
 * Every text the game shows. Each table is indexed [locint][line]; the game has one language,
 * English, index 0. Texts use only what the bitmap fonts draw: letters, digits, space and . , ? ! -
 */
public class Strings {

    /**
     * Language that every text table is read with.
     */
    public int locint;

    /**
     * Help page 1: the rules.
     */
    public static String[][] help1 = {
        {
            "Bermud",
            "",
            "Ships vanish without a",
            "trace in the waters near",
            "Bermuda. You are the",
            "captain of a patrol boat",
            "sent to find out why.",
            "",
            "Read each story page,",
            "then sail the map. Touch",
            "a buoy to get the orders",
            "for your next task.",
            "",
            "Tasks",
            "- clear a minefield",
            "- duel an enemy ship",
            "  with torpedoes",
            "- win a shoot-out on the",
            "  pier among the crates",
            "",
            "Hearts at the top show",
            "your energy. Each hit",
            "costs a heart. With no",
            "hearts left the task is",
            "lost and so is the game.",
            "",
            "Ammo is limited. In a",
            "shoot-out, fire with an",
            "empty gun to reload.",
            "",
            "Skulls count the hits",
            "or kills still needed.",
            "",
            "A hit on the ship, each",
            "enemy down and each task",
            "done add to your score.",
            "The best ten scores go",
            "to the HI-Scores table.",
            "",
            "Exit saves your progress.",
            "Reach the last chapter",
            "and Continue starts you",
            "there again."
        }
    };

    /**
     * Help page 2: the keys.
     */
    public static String[][] control1 = {
        {
            "Keys",
            "",
            "2 or up     - up",
            "8 or down   - down",
            "4 or left   - left",
            "6 or right  - right",
            "1 3 7 9     - diagonals",
            "",
            "5 or FIRE",
            "- shoot at the mine",
            "  under the sight",
            "- launch a torpedo, one",
            "  at a time",
            "- shoot in a shoot-out,",
            "  and reload when the",
            "  gun is empty",
            "",
            "On the map the boat",
            "keeps sailing the way",
            "you steered it.",
            "",
            "In the minefield 2 and 8",
            "move the boat, 4 and 6",
            "move the sight.",
            "",
            "In the duel 4 and 6 move",
            "the boat sideways.",
            "",
            "In a shoot-out the sight",
            "moves while a key is",
            "held down.",
            "",
            "On story pages 2 and 8",
            "scroll the text.",
            "",
            "Left soft key - next,",
            "the same as FIRE.",
            "Right soft key - menu.",
            "",
            "In the menus up and down",
            "move the buoy and FIRE",
            "or the left soft key",
            "chooses.",
            "",
            "In help left and right",
            "turn the page and FIRE",
            "goes back.",
            "",
            "When you enter a name,",
            "press a digit key again",
            "and again to pick its",
            "letter, then wait for",
            "the cursor to move on.",
            "FIRE ends the name."
        }
    };

    /**
     * Story page 1: the secret order.
     */
    public String[][] history1 = {
        {
            "Order number 17.",
            "",
            "To the captain of patrol",
            "boat number 3.",
            "",
            "In the last month six",
            "ships went missing in the",
            "waters near Bermuda. No",
            "wreck, no call for help.",
            "",
            "Sail out at once, find",
            "what sinks them and put",
            "an end to it.",
            "",
            "Trust no one. Tell no one.",
            "",
            "The Admiral."
        }
    };

    /**
     * Story page 2: the boat sets out.
     */
    public String[][] history2 = {
        {
            "At dawn the boat leaves",
            "the harbour.",
            "",
            "The sea is calm, but the",
            "radio hisses with no",
            "voice in it.",
            "",
            "A buoy that no chart",
            "shows rocks on the waves",
            "ahead. Steer to it and",
            "read what is left there."
        }
    };

    /**
     * Story page 3.
     */
    public String[][] history3 = {
        {
            "The enemy ship is gone,",
            "and its gunmen on the",
            "pier are beaten.",
            "",
            "In a crate we found",
            "charts of the sea lanes",
            "with the lost ships",
            "marked in red.",
            "",
            "Someone plans every",
            "attack. Sail on and find",
            "out who."
        }
    };

    /**
     * Story page 4.
     */
    public String[][] history4 = {
        {
            "The minefield is behind",
            "us. The mines were new",
            "and had no marks.",
            "",
            "A fisherman says he saw",
            "a grey ship with no flag",
            "anchored off the reef at",
            "night.",
            "",
            "We head for the reef."
        }
    };

    /**
     * Story page 5.
     */
    public String[][] history5 = {
        {
            "Another task is done.",
            "",
            "The radio wakes up at",
            "last. Base says two more",
            "ships were lost this",
            "week, far to the east.",
            "",
            "The enemy is moving. We",
            "refuel and follow."
        }
    };

    /**
     * Story page 6.
     */
    public String[][] history6 = {
        {
            "A captured sailor talks.",
            "",
            "They have a hidden base",
            "on an island in the",
            "middle of the triangle.",
            "The grey ships sail from",
            "there and come back full",
            "of stolen cargo.",
            "",
            "We need its position."
        }
    };

    /**
     * Story page 7.
     */
    public String[][] history7 = {
        {
            "The logbook of the grey",
            "ship gives the island.",
            "",
            "Base sends no help. The",
            "fleet is too far away.",
            "",
            "One boat, one crew.",
            "It will have to do."
        }
    };

    /**
     * Story pages 8 to 10: the final chapter.
     */
    public String[][] history8 = {
        {
            "The final chapter.",
            "",
            "The island is near. Its",
            "waters are full of mines,",
            "its flagship guards the",
            "bay and gunmen hold the",
            "docks.",
            "",
            "From here on a lost heart",
            "stays lost. There is no",
            "way back.",
            "",
            "Clear the mines, sink the",
            "flagship and take the",
            "base."
        }
    };

    /**
     * Briefing for the minefield.
     */
    public String[][] fraza1 = {
        {
            "Minefield ahead!",
            "",
            "The lane is full of mines.",
            "Move the sight onto a",
            "mine and fire to blow it",
            "up before the boat gets",
            "there.",
            "",
            "Each mine you touch costs",
            "a heart. Ammo is short,",
            "so aim well.",
            "",
            "Reach the end of the",
            "field to go on."
        }
    };

    /**
     * Briefing for the torpedo duel with the enemy ship's stern.
     */
    public String[][] fraza3 = {
        {
            "Enemy ship!",
            "",
            "Her stern is in sight.",
            "She turns from side to",
            "side and fires torpedoes",
            "at us.",
            "",
            "Move left and right to",
            "dodge them, and launch",
            "our torpedo when the",
            "stern is in front of you.",
            "",
            "The skulls show how many",
            "hits she can still take."
        }
    };

    /**
     * Briefing for the shoot-out among the crates.
     */
    public String[][] fraza4 = {
        {
            "Gunmen on the pier!",
            "",
            "They hide behind the",
            "crates and pop up to",
            "shoot. Get them before",
            "they fire.",
            "",
            "Hold a key to move the",
            "sight. Fire with an empty",
            "gun to reload.",
            "",
            "The number at the top is",
            "how many are left to get."
        }
    };

    /**
     * Briefing for the last shoot-out.
     */
    public String[][] fraza5 = {
        {
            "The base itself!",
            "",
            "The last of them hold the",
            "docks of the island.",
            "This is the final fight.",
            "",
            "Take them all down and",
            "the triangle is safe",
            "again."
        }
    };

    /**
     * Briefing shown instead of fraza4 right after the enemy ship is sunk.
     */
    public String[][] fraza6 = {
        {
            "The enemy ship is sunk!",
            "",
            "Her crew got to the pier",
            "and hide among the crates.",
            "",
            "Land and finish them. Get",
            "them before they fire,",
            "and reload when the gun",
            "is empty."
        }
    };

    /**
     * Victory report.
     */
    public String[][] pobeda = {
        {
            "Report to the Admiral.",
            "",
            "The hidden base is taken.",
            "The grey ships are sunk",
            "and their crews are held.",
            "",
            "The lost cargo is found,",
            "and the sea lanes near",
            "Bermuda are safe again.",
            "",
            "For courage and skill the",
            "captain of patrol boat",
            "number 3 is given the",
            "Naval Medal.",
            "",
            "Well done, captain!"
        }
    };

    /**
     * Sets locint to 0, the English row, so every table is read at index 0: screen.st.pobeda[0] is
     * the victory report and screen.st.history8[0] the final chapter's page. The story, briefing
     * and victory tables are instance fields, so each Strings built here gets its own arrays.
     * help1 and control1 are static and shared by all instances, which is why the help tests read
     * Strings.help1[0].length without going through a screen. A second language would need a
     * second row in every table and a locint set to it here.
     */
    public Strings(GameScreen screen) {
        locint = 0;
    }

    /**
     * The label for key in language locint. Keys are the English labels, and English is the
     * only language, so a key is its own text.
     */
    public String get(String key) {
        // Returns key itself and never reads locint or any table, so get("Continue") gives
        // "Continue" and get("Melody ON") gives "Melody ON", the labels the menu tests expect to
        // see. A key that is not a known label comes back unchanged as well, so no lookup can
        // fail. A null key returns null. Any caller that needs a different wording has to pass
        // that wording as the key, since nothing is translated here.
        return key;
    }
}
