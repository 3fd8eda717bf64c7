/*
 * Loads fifteen tile icons from files beside the class, once, when it is constructed.
 * getImageFromNumber then maps a square's value to its icon. Values 0 to 8 get the digit icons,
 * Square.BOMB gets the bomb icon, and any other value gets the uncompressed icon. The remaining
 * icons are reached only through their public fields.
 */
import javax.swing.ImageIcon;

public class ImageClass
{
	/**
	 * Callers read these fields directly, so a change to a field name or its type reaches every
	 * caller.
	 */
	public ImageIcon zero;
	public ImageIcon one;
	public ImageIcon two;
	public ImageIcon three;
	public ImageIcon four;
	public ImageIcon five;
	public ImageIcon six;
	public ImageIcon seven;
	public ImageIcon eight;
	public ImageIcon bomb;
	public ImageIcon explode;
	public ImageIcon flag;
	public ImageIcon compressed;
	public ImageIcon uncompressed;
	public ImageIcon x;

	public ImageClass()
	{
		try
		{
			// Paths resolve relative to this class's package. If any icon fails to load, the
			// handler below prints the cause and ends the program with status 1, so no field is
			// ever left half-loaded in a running game.
			zero = new ImageIcon(getClass().getResource("images/0.gif"));
			one = new ImageIcon(getClass().getResource("images/1.gif"));
			two = new ImageIcon(getClass().getResource("images/2.gif"));
			three = new ImageIcon(getClass().getResource("images/3.gif"));
			four = new ImageIcon(getClass().getResource("images/4.gif"));
			five = new ImageIcon(getClass().getResource("images/5.gif"));
			six = new ImageIcon(getClass().getResource("images/6.gif"));
			seven = new ImageIcon(getClass().getResource("images/7.gif"));
			eight = new ImageIcon(getClass().getResource("images/8.gif"));
			bomb = new ImageIcon(getClass().getResource("images/666.gif"));
			explode = new ImageIcon(getClass().getResource("images/explode.gif"));
			flag = new ImageIcon(getClass().getResource("images/flag.gif"));
			compressed = new ImageIcon(getClass().getResource("images/compressed.gif"));
			uncompressed = new ImageIcon(getClass().getResource("images/uncompressed.gif"));
			x = new ImageIcon(getClass().getResource("images/x.gif"));
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			System.exit(1);
		}
	}
	
	/**
	 * Reaching this method means every field holds a loaded icon, because a failed load ends the
	 * program inside the constructor.
	 */
	public ImageIcon getImageFromNumber(int number)
	{
		switch(number)
		{
			case 0:
				return zero;
			case 1:
				return one;
			case 2:
				return two;
			case 3:
				return three;
			case 4:
				return four;
			case 5:
				return five;
			case 6:
				return six;
			case 7:
				return seven;
			case 8:
				return eight;
			case Square.BOMB:
				return bomb;
			// A value that is neither a digit from 0 to 8 nor Square.BOMB shows the covered tile
			// instead of throwing an error.
			default:
				return uncompressed;
		}
	}
}
