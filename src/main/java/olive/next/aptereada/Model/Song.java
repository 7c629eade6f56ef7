package olive.next.aptereada.Model;

/**
 * A song of the phone's media store; duration is in milliseconds, as text.
 */
public class Song {
    private String title, artist, duration, data;

    public Song(String title, String artist, String duration, String data) {
        this.title = title;
        this.artist = artist;
        this.duration = duration;
        this.data = data;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public String getDuration() {
        return duration;
    }

    public String getData() {
        return data;
    }
}
