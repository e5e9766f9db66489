/*
 * MenuPanel calls these. A Colour press calls onColorPickRequested and then onChangeEvent, and
 * both Exit and Back call onExitEvent.
 */
package electric.screen.prank.blackmamba;

/**
 * Receives the menu panel's requests and events.
 */
public interface MenuListener {
	public void onColorPickRequested();

	public void onShowEvent();

	public void onAdEvent();

	public void onChangeEvent();

	public void onRateEvent();

	public void onExitEvent();
}
