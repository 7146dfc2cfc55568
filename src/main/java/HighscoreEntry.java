/**
 * One line of the highscore table: a player's name and score.
 */
public class HighscoreEntry
{
    public final String name;
    public final int score;

    public HighscoreEntry(String name, int score)
    {
        this.name = name;
        this.score = score;
    }
}
