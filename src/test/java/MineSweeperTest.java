/*
 * Plays the MineSweeper game by calling its own mouse, window and action listener methods on the
 * event thread, then checks what its windows show. Modal dialogs are answered from the test
 * thread: play queues the action and answer polls for the dialog it opens. The board is read from
 * the Square components, sorted by position into row-major order, and the counters and statistics
 * are read from JLabel texts. The scores file is deleted before and after each test, so every test
 * starts from a fresh game with default statistics.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.IntPredicate;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Plays the game as main starts it: mouse events go to the frame's own listeners, menu items are
 * clicked and dialogs are answered here. Results are read from the window. The scores file "sys"
 * is in the working folder, target/ under Maven.
 */
public class MineSweeperTest
{
	/**
	 * The six values stats() reads when no game has been recorded, or after the scores are reset.
	 */
	private static final List<String> DEFAULTS = List.of("999 seconds - Anonymous", "999 seconds - Anonymous", "999 seconds - Anonymous", "0", "0", "0%");
	private MineSweeper game;

	@Before
	public void start()
	{
		// Deleted before the game is built, so the new game cannot read scores left by an earlier
		// test.
		new File("sys").delete();
		game = new MineSweeper();
	}

	@After
	public void close()
	{
		// All frames are disposed first, the statistics window included, so the next test finds
		// only its own windows.
		disposeWindows();
		new File("sys").delete();
	}

	@Test
	public void startOpensBeginnerBoard()
	{
		assertEquals("MineSweeper", game.getTitle());
		// Nine columns of nine squares, ten bombs, and the mines counter showing "010".
		board(81, 9, 10);
		// Ten mines as "010", and a clock still at "000" because no square has been opened yet.
		assertEquals(List.of("010", "000"), counters());
		List<String> menus = new ArrayList<>();
		for(JMenuItem item : menuItems())
			menus.add(item.getText());
		// menuItems lists each menu before its items, so "Game" and "Scores" here are the two
		// menus.
		assertEquals(List.of("Game", "New", "Beginner", "Intermediate", "Expert", "Custom", "Scores", "View Stats"), menus);
	}

	@Test
	public void firstClickLandsOnZeroAndFloods()
	{
		// a press and release in the margin just left of the board opens nothing
		int y = sq(0).getY() + 5 + Square.size / 2;
		// Half a square left of square 0, at the height of the row's centre.
		mouseAt(MouseEvent.MOUSE_PRESSED, sq(0).getX() - Square.size / 2, y, MouseEvent.BUTTON1, MouseEvent.BUTTON1_DOWN_MASK);
		mouseAt(MouseEvent.MOUSE_RELEASED, sq(0).getX() - Square.size / 2, y, MouseEvent.BUTTON1, 0);
		assertTrue(squares().stream().noneMatch(Square::isShowing));
		// first is the lowest index whose number is not 0, so it is a bomb or a count on the board
		// as first dealt.
		int first = 0;
		while(sq(first).getNumber() == 0)
			first++;
		// a flag placed before the first click, which moves the bombs and clears the flags
		mouse(MouseEvent.MOUSE_PRESSED, first == 0 ? 80 : 0, MouseEvent.BUTTON3, MouseEvent.BUTTON3_DOWN_MASK);
		click(first);
		// The clicked square is read again, so this checks the board after the first click
		// rearranged it.
		assertEquals(0, sq(first).getNumber());
		// No hidden neighbour left means the zero flooded open everything around it.
		assertEquals(List.of(), hidden(first));
		// Rearranging keeps the same size and the same ten bombs.
		board(81, 9, 10);
		assertTrue(squares().stream().noneMatch(Square::isFlagged));
	}

	@Test
	public void rightPressFlagsAndUnflags()
	{
		mouse(MouseEvent.MOUSE_PRESSED, 0, MouseEvent.BUTTON3, MouseEvent.BUTTON3_DOWN_MASK);
		assertTrue(sq(0).isFlagged());
		// Each flag lowers the mines counter by one, from 10 to 9.
		assertEquals("009", counters().get(0));
		// A left click on a flagged square leaves it hidden.
		click(0);
		assertFalse(sq(0).isShowing());
		mouse(MouseEvent.MOUSE_PRESSED, 0, MouseEvent.BUTTON3, MouseEvent.BUTTON3_DOWN_MASK);
		assertFalse(sq(0).isFlagged());
		assertEquals("010", counters().get(0));
	}

	@Test
	public void chordOpensNeighboursOnlyWhenFlagsMatch()
	{
		// n is a shown number with at least one hidden neighbour that is safe, so a chord has
		// something to open.
		int n = opened(i -> sq(i).getNumber() > 0 && hidden(i).stream().anyMatch(j -> !isBomb(j)));
		List<Integer> h = hidden(n);
		// A middle press pushes down every hidden neighbour without opening any.
		mouse(MouseEvent.MOUSE_PRESSED, n, MouseEvent.BUTTON2, MouseEvent.BUTTON2_DOWN_MASK);
		for(int j : h)
			assertTrue(sq(j).isCompressed());
		// no flags around: the release only lets the neighbours up
		mouse(MouseEvent.MOUSE_RELEASED, n, MouseEvent.BUTTON2, 0);
		assertEquals(h, hidden(n));
		for(int j : h)
			assertFalse(sq(j).isCompressed());
		// Flags exactly the bombs among the neighbours, so the flag count matches n's number.
		for(int j : h)
			if(isBomb(j))
				mouse(MouseEvent.MOUSE_PRESSED, j, MouseEvent.BUTTON3, MouseEvent.BUTTON3_DOWN_MASK);
		mouse(MouseEvent.MOUSE_PRESSED, n, MouseEvent.BUTTON2, MouseEvent.BUTTON2_DOWN_MASK);
		mouse(MouseEvent.MOUSE_RELEASED, n, MouseEvent.BUTTON2, 0);
		// After the chord, the only neighbours still hidden are the flagged bombs.
		for(int j : hidden(n))
			assertTrue(sq(j).isFlagged());
	}

	@Test
	public void dragMovesPressedLookAndReleaseOpens()
	{
		mouse(MouseEvent.MOUSE_PRESSED, 0, MouseEvent.BUTTON1, MouseEvent.BUTTON1_DOWN_MASK);
		assertTrue(sq(0).isCompressed());
		// A drag carries the button in its modifiers only, so the button argument is NOBUTTON.
		mouse(MouseEvent.MOUSE_DRAGGED, 80, MouseEvent.NOBUTTON, MouseEvent.BUTTON1_DOWN_MASK);
		assertFalse(sq(0).isCompressed());
		assertTrue(sq(80).isCompressed());
		mouse(MouseEvent.MOUSE_RELEASED, 80, MouseEvent.BUTTON1, 0);
		assertTrue(sq(80).isShowing());
	}

	@Test
	public void chordOntoBombLosesAndRevealsBoard()
	{
		// a shown 1 with a hidden safe square both before and after its bomb in the chord's order
		int n = opened(i -> sq(i).getNumber() == 1 && hidden(i).size() >= 3 && !isBomb(hidden(i).get(hidden(i).size() - 1)));
		List<Integer> h = hidden(n);
		// A shown 1 has exactly one bomb among its neighbours.
		int bomb = h.stream().filter(this::isBomb).findFirst().get();
		// wrong is the first hidden neighbour that is not the bomb; for h = [3, 4, 12] with bomb
		// 4, wrong is 3.
		int wrong = h.get(h.get(0) == bomb ? 1 : 0);
		// One wrong flag matches the 1, so the chord goes ahead and opens the real bomb.
		mouse(MouseEvent.MOUSE_PRESSED, wrong, MouseEvent.BUTTON3, MouseEvent.BUTTON3_DOWN_MASK);
		mouse(MouseEvent.MOUSE_PRESSED, n, MouseEvent.BUTTON2, MouseEvent.BUTTON2_DOWN_MASK);
		mouse(MouseEvent.MOUSE_RELEASED, n, MouseEvent.BUTTON2, 0);
		assertEquals("explode.gif", icon(bomb));
		assertEquals("x.gif", icon(wrong));
		for(int i = 0; i < 81; i++)
		{
			assertNotEquals("compressed.gif", icon(i));
			if(isBomb(i) && i != bomb)
				assertEquals("666.gif", icon(i));
		}
		// Index 4 of the statistics is the losses.
		assertEquals("1", stats().get(4));
		// After the loss, a right press changes neither the wrong flag's mark nor the mines
		// counter.
		mouse(MouseEvent.MOUSE_PRESSED, wrong, MouseEvent.BUTTON3, MouseEvent.BUTTON3_DOWN_MASK);
		assertEquals("x.gif", icon(wrong));
		assertEquals("009", counters().get(0));
	}

	@Test
	public void customAgainWithOtherSizesGivesNewBoard()
	{
		// The answers are rows, columns and mines: 10 rows of 12 give 120 squares with 15 mines.
		menu("Custom", "10", "12", "15");
		board(120, 12, 15);
		// 8 rows is out of range: an error, then the question again
		menu("Custom", "8", "OK", "20", "25", "50");
		board(500, 25, 50);
		// an answer that is no number: an error, and the game stays as it was
		menu("Custom", "30", "abc", "OK");
		// The board from the last valid answers, 20 by 25 with 50 mines, is dealt again.
		menu("New");
		board(500, 25, 50);
	}

	@Test
	public void openingLastSafeSquareWinsAndAsksForName() throws Exception
	{
		// the first name is 12 characters long: an error, then the question again
		win("ABCDEFGHIJKL", "OK", "Bob");
		// The clock at the moment of winning, e.g. "007"; a second later it must not have moved.
		String time = counters().get(1);
		Thread.sleep(1100);
		assertEquals(time, counters().get(1));
		// A beginner best time with the name given, one win, no losses, and 100%.
		assertEquals(List.of(time + " seconds - Bob", DEFAULTS.get(1), DEFAULTS.get(2), "1", "0", "100%"), stats());
		// a cancelled name prompt still records the time
		restart();
		win("Cancel");
		assertEquals(counters().get(1) + " seconds - Anonymous", stats().get(0));
	}

	/**
	 * Opens the centre, then every safe square still hidden, answering the name prompt that the
	 * win opens.
	 */
	private void win(String... answers)
	{
		click(40);
		// The clicks inside run directly, because play runs on the event thread already.
		play(() -> {
			for(int i = 0; i < 81; i++)
				if(!sq(i).isShowing() && !isBomb(i))
					click(i);
		}, answers);
	}

	@Test
	public void clockCountsFromFirstClickAndPausesWhileMinimised() throws Exception
	{
		// Without a first click the clock stays at "000".
		Thread.sleep(1100);
		assertEquals("000", counters().get(1));
		click(40);
		// waitUntil allows about five seconds for the first tick.
		waitUntil(() -> !counters().get(1).equals("000"));
		// The window events are called directly with null, as the frame's listener would receive
		// them.
		play(() -> game.windowIconified(null));
		String paused = counters().get(1);
		Thread.sleep(1100);
		assertEquals(paused, counters().get(1));
		play(() -> game.windowDeiconified(null));
		waitUntil(() -> !counters().get(1).equals(paused));
		// A thousand timer ticks push the clock past its three digits, and it stops at "999".
		play(() -> {
			for(int i = 0; i < 1000; i++)
				game.actionPerformed(new ActionEvent(game, 0, "Timer"));
		});
		assertEquals("999", counters().get(1));
	}

	@Test
	public void newGameGivesFreshBoardAndCountsLeftGameAsLost()
	{
		click(40);
		// Leaving a started game through New is recorded as a loss in the statistics.
		menu("New");
		assertTrue(squares().stream().noneMatch(Square::isShowing));
		board(81, 9, 10);
		assertEquals("000", counters().get(1));
		menu("View Stats");
		assertEquals("1", stats().get(4));
	}

	@Test
	public void modesRebuildBoardAndStatisticsFollow()
	{
		menu("View Stats");
		// The statistics window stays open so that its title can be seen following the mode.
		int width = game.getWidth();
		menu("Expert");
		// Expert is 16 rows of 30 with 99 mines, and the frame grows to fit it.
		board(480, 30, 99);
		assertTrue(game.getWidth() > width);
		assertEquals("Statistics - MineSweeper - Expert", scores().getTitle());
		menu("Intermediate");
		board(256, 16, 40);
		assertEquals("Statistics - MineSweeper - Intermediate", scores().getTitle());
	}

	@Test
	public void viewStatsShowsScoresAndCloseHidesThem()
	{
		menu("View Stats");
		Scores scores = scores();
		assertEquals("Statistics - MineSweeper - Beginner", scores.getTitle());
		assertEquals(DEFAULTS, stats());
		// Close hides the window; it need not dispose it.
		play(() -> button(scores, "Close").doClick(0));
		assertFalse(scores.isShowing());
	}

	@Test
	public void resetScoresOnlyAfterOk()
	{
		menu("View Stats");
		Scores scores = scores();
		play(() -> {
			// Puts a time and a loss into the statistics, so that a reset can be seen.
			scores.setBeginnerInfo("Bob", 5);
			scores.lost();
		});
		List<String> kept = stats();
		// Reset asks for confirmation first; Cancel keeps every value.
		play(() -> button(scores, "Reset Scores").doClick(0), "Cancel");
		assertEquals(kept, stats());
		play(() -> button(scores, "Reset Scores").doClick(0), "OK");
		assertEquals(DEFAULTS, stats());
	}

	@Test
	public void scoresFileIsReadBackByNextStart()
	{
		menu("Intermediate");
		click(40);
		// The intermediate game started at 283 is left through New, so it counts as a loss.
		menu("New");
		menu("View Stats");
		Scores scores = scores();
		play(() -> {
			// setModeInfo records the time for the current mode, here intermediate.
			scores.setModeInfo("Bob", 42);
			scores.writeScores();		// what closing the window calls
		});
		restart();
		board(256, 16, 40);
		menu("View Stats");
		// The second best time belongs to intermediate; its zero padding gives "042".
		assertEquals(List.of(DEFAULTS.get(0), "042 seconds - Bob", DEFAULTS.get(2), "0", "1", "0%"), stats());
	}

	@Test
	public void savedCustomReopensOnExpertAndUnreadableFileGivesDefaults() throws Exception
	{
		// A custom board is saved as the mode; after a restart the game opens on Expert.
		menu("Custom", "10", "12", "15");
		menu("View Stats");
		play(scores()::writeScores);
		restart();
		board(480, 30, 99);
		// Once the file cannot be read, the next start gives the beginner board and default
		// statistics.
		Files.writeString(Path.of("sys"), "not a scores file\n");
		restart();
		board(81, 9, 10);
		menu("View Stats");
		assertEquals(DEFAULTS, stats());
	}

	@Test
	public void numbersCountBombsAroundWithoutWrappingRows()
	{
		menu("Expert");
		// Nothing is shown yet, so hidden returns every neighbour, and each safe number must equal
		// its bomb count.
		for(int i = 0; i < 480; i++)
			if(!isBomb(i))
				assertEquals(hidden(i).stream().filter(this::isBomb).count(), sq(i).getNumber());
	}

	@Test
	public void formatMarksNegativeCounters()
	{
		// A negative value keeps its sign and is padded to three characters.
		assertEquals("-05", MineSweeper.format(-5));
	}

	private static void disposeWindows()
	{
		// Disposing runs on the event thread, like every other change to the windows.
		play(() -> { for(Frame f : Frame.getFrames()) f.dispose(); });
	}

	/** Closes the game, keeping its scores file, and starts it again as main does. */
	private void restart()
	{
		disposeWindows();
		game = new MineSweeper();
	}

	/** Opens the centre of new games until one shows a square that fits. */
	private int opened(IntPredicate fits)
	{
		// Each restart deals a new random board; after 20 tries the test fails.
		for(int tries = 0; ; tries++)
		{
			assertTrue(tries < 20);
			click(40);
			for(int i = 0; i < 81; i++)
				if(sq(i).isShowing() && fits.test(i))
					return i;
			restart();
		}
	}

	/** Runs a player's action on the event thread, answering the dialogs it opens in turn. */
	private static void play(Runnable action, String... answers)
	{
		// On the event thread the action runs at once, which keeps nested calls such as those
		// inside win from waiting on themselves.
		if(SwingUtilities.isEventDispatchThread())
		{
			action.run();
			return;
		}
		// invokeLater leaves the test thread free to answer a modal dialog that would block the
		// action.
		FutureTask<Void> task = new FutureTask<>(action, null);
		SwingUtilities.invokeLater(task);
		try
		{
			for(String answer : answers)
				answer(answer);
			// After the answers, waits up to 20 seconds for the action to end; a timeout or an
			// exception from the action fails the test.
			task.get(20, TimeUnit.SECONDS);
		}
		catch(Exception e)
		{
			throw new AssertionError(e);
		}
	}

	/** Types the answer into the dialog that is showing and presses OK, or presses the button it names (Cancel too). */
	private static void answer(String answer) throws Exception
	{
		// Polls every 50 ms, about 10 s in all; if several dialogs are showing, the last in
		// getWindows order is taken.
		JDialog dialog = null;
		for(int wait = 0; dialog == null; wait++)
		{
			assertTrue("no dialog for " + answer, wait < 200);
			Thread.sleep(50);
			for(Window w : Window.getWindows())
				if(w instanceof JDialog && w.isShowing())
					dialog = (JDialog) w;
		}
		// A final copy, so the lambda can use it.
		JDialog shown = dialog;
		SwingUtilities.invokeAndWait(() -> {
			List<JTextField> field = find(shown, JTextField.class);
			if(!field.isEmpty())
				field.get(0).setText(answer);
			// A dialog with a text field gets the answer typed in and OK pressed, unless the
			// answer is Cancel. A dialog without one, such as an error message, gets the button
			// the answer names.
			button(shown, field.isEmpty() || answer.equals("Cancel") ? answer : "OK").doClick(0);
		});
	}

	private static JButton button(Container c, String text)
	{
		for(JButton b : find(c, JButton.class))
			if(b.getText().equals(text))
				return b;
		throw new AssertionError("no button " + text);
	}

	/**
	 * Searches depth first, so components nested in panels are found too.
	 */
	private static <T> List<T> find(Container c, Class<T> type)
	{
		List<T> list = new ArrayList<>();
		for(Component k : c.getComponents())
		{
			if(type.isInstance(k))
				list.add(type.cast(k));
			if(k instanceof Container)
				list.addAll(find((Container) k, type));
		}
		return list;
	}

	/**
	 * Matches items by text; each match is clicked through play with the same answers.
	 */
	private void menu(String item, String... answers)
	{
		for(JMenuItem i : menuItems())
			if(i.getText().equals(item))
				play(() -> i.doClick(0), answers);
	}

	private void mouse(int id, int index, int button, int mods)
	{
		// Square.isShowing tells whether it is revealed, so its place is read from the content pane.
		mouseAt(id, sq(index).getX() + Square.size / 2, sq(index).getY() + 5 + Square.size / 2, button, mods);
	}

	/** A mouse event at x, y in the content pane. */
	private void mouseAt(int id, int paneX, int paneY, int button, int mods)
	{
		// Reading screen positions needs the window showing on screen.
		Point pane = game.getContentPane().getLocationOnScreen(), frame = game.getLocationOnScreen();
		int x = pane.x + paneX, y = pane.y + paneY;
		// The game is the source, so x and y are taken from the frame's corner, which includes its
		// border and menu bar.
		MouseEvent me = new MouseEvent(game, id, 0, mods, x - frame.x, y - frame.y, x, y, 1, false, button);
		play(() -> {
			if(id == MouseEvent.MOUSE_PRESSED)
				game.mousePressed(me);
			else if(id == MouseEvent.MOUSE_RELEASED)
				game.mouseReleased(me);
			else
				game.mouseDragged(me);
		});
	}

	private void click(int index)
	{
		mouse(MouseEvent.MOUSE_PRESSED, index, MouseEvent.BUTTON1, MouseEvent.BUTTON1_DOWN_MASK);
		mouse(MouseEvent.MOUSE_RELEASED, index, MouseEvent.BUTTON1, 0);
	}

	private Square sq(int index)
	{
		return squares().get(index);
	}

	private boolean isBomb(int index)
	{
		return sq(index).getNumber() == Square.BOMB;
	}

	private String icon(int index)
	{
		// The icon's description holds its path; only the file name after the last '/' is kept.
		String name = ((ImageIcon) ((JLabel) sq(index).getComponent(0)).getIcon()).getDescription();
		return name.substring(name.lastIndexOf('/') + 1);
	}

	/** The neighbours of a square that are not shown, in the order the game visits them. */
	private List<Integer> hidden(int index)
	{
		List<Square> list = squares();
		int cols = cols(list);
		List<Integer> around = new ArrayList<>();
		for(int r = -1; r <= 1; r++)
			for(int c = -1; c <= 1; c++)
			{
				// col guards against row wrap: with 9 columns, index 9 with c = -1 gives i = 8 but
				// col = -1, so 8 is skipped.
				int i = index + r * cols + c, col = index % cols + c;
				if((r != 0 || c != 0) && col >= 0 && col < cols && i >= 0 && i < list.size() && !list.get(i).isShowing())
					around.add(i);
			}
		return around;
	}

	private static Scores scores()
	{
		for(Frame f : Frame.getFrames())
			if(f instanceof Scores && f.isShowing())
				return (Scores) f;
		throw new AssertionError("no statistics window");
	}

	/** The values of the statistics window: three best times, wins, losses, percentage. */
	private static List<String> stats()
	{
		// The values are labels 6 to 11 of the statistics pane.
		return texts(scores().getContentPane()).subList(6, 12);
	}

	/** The mines counter and the clock. */
	private List<String> counters()
	{
		return texts(game.getContentPane());
	}

	private static void waitUntil(BooleanSupplier done) throws InterruptedException
	{
		for(int wait = 0; !done.getAsBoolean(); wait++)
		{
			assertTrue(wait < 100);
			Thread.sleep(50);
		}
	}

	/** The board's squares in row-major order, read from where they stand. */
	private List<Square> squares()
	{
		List<Square> list = new ArrayList<>();
		for(Component c : game.getContentPane().getComponents())
			if(c instanceof Square)
				list.add((Square) c);
		// Sorting by y, then x, gives row-major order whatever order the pane holds its squares
		// in.
		list.sort(Comparator.comparingInt(Component::getY).thenComparingInt(Component::getX));
		return list;
	}

	/** The squares in the first row. */
	private static int cols(List<Square> list)
	{
		// Counts the squares at the same height as the first one, so the list must not be empty.
		return (int) list.stream().filter(s -> s.getY() == list.get(0).getY()).count();
	}

	private void board(int size, int cols, int bombs)
	{
		List<Square> list = squares();
		assertEquals(size, list.size());
		assertEquals(cols, cols(list));
		assertEquals(bombs, list.stream().filter(s -> s.getNumber() == Square.BOMB).count());
		// The counter pads the mine count to three digits, e.g. 99 as "099".
		assertEquals(String.format("%03d", bombs), counters().get(0));
	}

	private static List<String> texts(Container pane)
	{
		List<String> list = new ArrayList<>();
		for(Component c : pane.getComponents())
			if(c instanceof JLabel)
				list.add(((JLabel) c).getText());
		return list;
	}

	/** Each menu, followed by its items. */
	private List<JMenuItem> menuItems()
	{
		List<JMenuItem> list = new ArrayList<>();
		JMenuBar bar = game.getJMenuBar();
		for(int m = 0; m < bar.getMenuCount(); m++)
		{
			JMenu menu = bar.getMenu(m);
			list.add(menu);
			// Only JMenuItem children are kept.
			for(Component c : menu.getMenuComponents())
				if(c instanceof JMenuItem)
					list.add((JMenuItem) c);
		}
		return list;
	}
}
