package jp.syvoto.legion.chat;

/**
 * A chat view: deleteView releases what the view holds before it leaves the frame.
 */
public interface ViewInterface {
	void deleteView();
}
