/*
 * Shows one board cell as a panel whose single label icon reflects its state: covered, pressed,
 * flagged, revealed, wrongly flagged or exploded. The flag and showing fields guard the changes: a
 * revealed cell ignores flagging and pressing, and a flagged cell cannot be revealed or pressed.
 * All squares share one static ImageClass for their icons.
 */
import javax.swing.JLabel;
import javax.swing.JPanel;

public class Square extends JPanel{

	private static final long serialVersionUID = -8491068977022753487L;
	
	private boolean flag, showing;
	private int number;
	private JLabel label;
	
	public static final int BOMB = 666;
	
	private static ImageClass imageClass = new ImageClass();
	/**
	 * Shared cell size in pixels, taken from the covered icon's width when the class loads.
	 */
	public static int size = imageClass.uncompressed.getIconWidth();
	
	public Square(int n){
		super();
		number = n;
		label = new JLabel();
		add(label);
		
		reset();
	}
	public Square(){
		this(0);
	}
	
	public int getNumber(){
		return number;
	}
	public boolean isFlagged(){
		return flag;
	}
	public boolean isShowing(){
		return showing;
	}
	public boolean isCompressed(){
		// True only while the icon is imageClass.compressed, the pressed look.
		return label.getIcon().equals(imageClass.compressed);
	}
	
	public void setNumber(int n){
		number = n;
	}
	
	public void reset(){
		label.setIcon(imageClass.uncompressed);
		showing = false;
		flag = false;
		repaint();
	}
	/**
	 * Returns true only when this call turned a hidden, unflagged cell into a shown one, so a
	 * caller can tell a real reveal from a no-op.
	 */
	public boolean reveal(){
		if(flag || showing) return false;
		label.setIcon(imageClass.getImageFromNumber(number));
		showing = true;
		repaint();
		return true;
	}
	public void compress(){
		if(showing || flag) return;
		label.setIcon(imageClass.compressed);
		repaint();
	}
	public void uncompress(){
		if(flag || showing) return;
		label.setIcon(imageClass.uncompressed);
		repaint();
	}
	
	/**
	 * Toggles between the flag icon and the covered icon; flagging a revealed cell does nothing.
	 */
	public void flag(){
		if(showing) return;
		if(flag)	label.setIcon(imageClass.uncompressed);
		else	label.setIcon(imageClass.flag);
		flag = !flag;
		repaint();
	}
	/**
	 * Changes only the icon; flag stays set, so compress and uncompress keep ignoring this cell.
	 */
	public void flaggedWrong(){
		label.setIcon(imageClass.x);
		repaint();
	}
	
	public void clickedBomb(){
		label.setIcon(imageClass.explode);
		repaint();
	}
}
