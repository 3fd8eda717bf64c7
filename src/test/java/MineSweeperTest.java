import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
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
	private MineSweeper game;

	@Before
	public void start()
	{
		new File("sys").delete();
		game = new MineSweeper();
	}

	@After
	public void close() throws Exception
	{
		SwingUtilities.invokeAndWait(() -> { for(Frame f : Frame.getFrames()) f.dispose(); });
		new File("sys").delete();
	}

	@Test
	public void startOpensBeginnerBoard()
	{
		assertEquals("MineSweeper", game.getTitle());
		board(81, 9, 10);
		assertEquals(List.of("010", "000"), texts(game.getContentPane()));
		List<String> menus = new ArrayList<>();
		for(JMenuItem item : menuItems())
			menus.add(item.getText());
		assertEquals(List.of("Game", "New", "Beginner", "Intermediate", "Expert", "Custom", "Scores", "View Stats"), menus);
	}

	/** The board's squares in row-major order, read from where they stand. */
	private List<Square> squares()
	{
		List<Square> list = new ArrayList<>();
		for(Component c : game.getContentPane().getComponents())
			if(c instanceof Square)
				list.add((Square) c);
		list.sort(Comparator.comparingInt(Component::getY).thenComparingInt(Component::getX));
		return list;
	}

	private void board(int size, int cols, int bombs)
	{
		List<Square> list = squares();
		assertEquals(size, list.size());
		assertEquals(cols, list.stream().filter(s -> s.getY() == list.get(0).getY()).count());
		assertEquals(bombs, list.stream().filter(s -> s.getNumber() == Square.BOMB).count());
		assertEquals(String.format("%03d", bombs), texts(game.getContentPane()).get(0));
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
			for(Component c : menu.getMenuComponents())
				if(c instanceof JMenuItem)
					list.add((JMenuItem) c);
		}
		return list;
	}
}
