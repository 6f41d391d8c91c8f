/**
 * The Scene Interface
 */
public interface GameScreen
{
	/** Whatever action is necessary for the Scene to start, place it here. */
	public void start();
	/** Whatever action is necessary for the Scene to pause, place it here. */
	public void pause();
	/** Whatever action is necessary for the Scene to resume, place it here. */
	public void resume();
	/** Called when the Scene is about to be hidden, place whatever action is necessary out of visibility here. */
	public void hide();
	/** Whatever action is necessary for the Scene to work is called here, e.g. changing options. */
	public void update();
	/** Called when a key is released. Goes to current Scene. */
	public void keyReleased(int keyCode);
	/** Called when a key is pressed. Goes to current Scene. */
	public void keyPressed(int keyCode);
	/** Only put things in here if graphics are needed, otherwise leave this empty. */
	public void paint(Renderer r);
}
