package clean;

/** Asks the card editor to hide its album button. */
public class HideAlbumButtonEvent {
}
