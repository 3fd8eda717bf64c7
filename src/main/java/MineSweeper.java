import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.Timer;

/**
 * The board is a flat list in row-major order: index = row*cols+col. Rows, columns and bombs for
 * the current mode are looked up through mode in the three arrays below.
 */
public class MineSweeper extends JFrame implements WindowListener,MouseMotionListener,MouseListener,ActionListener
{
	private static final long serialVersionUID = 6468124283467917393L;
	private ArrayList<Square> squares;		//array list of squares which make up the board
	private MouseEvent oldMe;				//keeps track of the last mouse event
	private boolean gameOver;				//boolean which states whether the game is over or not
	private boolean moving;					//boolean which is used for removing some errors when dragging on the board
	private JLabel mines;					//mines JLabel at the top left of the frame
	private JLabel time;					//time JLabel at the top right of the frame
	private Timer timer;					//timer for the time spent on a single game
	private Scores scores;					//Scores frame for displaying overall scores information
	private int counter;					//counter for counting the times squares have been revealed
	
	private int mode;						//current game mode: 0=beginner,1=intermediate,2=expert,3=custom
	private int rows[] = {9,16,16,0};		//array of the number of rows for each mode
	private int cols[] = {9,16,30,0};		//array of the number of columns for each mode
	private int bombs[] = {10,40,99,0};		//array of the number of bombs for each mode
	/**
	 * Offsets from an index to its eight neighbours. With 9 columns they are
	 * -10,-9,-8,-1,1,8,9,10. They depend on the column count, so they must be rebuilt whenever the
	 * mode changes width.
	 */
	private int disp[];						//displacement array used for calculating the indexs of the surrounding squares
	
	public static final int BEGINNER_MODE = 0;
	public static final int INTERMEDIATE_MODE = 1;
	public static final int EXPERT_MODE = 2;
	public static final int CUSTOM_MODE = 3;
	
	public MineSweeper()
	{
		squares = new ArrayList<Square>();						//initialize squares array
		moving = false;											//initialize moving as not moving
		gameOver = false;										//initialize gameOver as false
		timer = new Timer(1000,this);							//initialize our timer to send actions every 1000ms
		timer.setActionCommand("Timer");						//set the timer to have an action command of "Timer"
		scores = new Scores();									//initialize our scores frame
		scores.readScores();									//read in the saved scores
		counter = 0;											//initialize counter as 0
		mode = scores.getGameMode();							//set the current mode to the last game mode
		oldMe = new MouseEvent(this,0,0,0,0,0,1,false,0);		//initialize oldMe as a new mouse event
		
		disp = new int[8];										//initialize our displacement array
		// mode must already be read from scores here, because every size below depends on it.
		disp[0] = -cols[mode]-1;
		disp[1] = -cols[mode];
		disp[2] = -cols[mode]+1;
		disp[3] = -1;
		disp[4] = 1;
		disp[5] = cols[mode]-1;
		disp[6] = cols[mode];
		disp[7] = cols[mode]+1;
		
		///menu stuff//
		JMenuBar menuBar = new JMenuBar();					//create a new menu bar
		JMenu menu = new JMenu("Game");						//first menu item called game
		JMenuItem menuItem = new JMenuItem("New");			//menu item for new game
		menuItem.setActionCommand("New");					//its action command -> which tells the action listener which it is looking at
		menuItem.addActionListener(this);					//set it to use the ActionListener interface of this class
		menu.add(menuItem);									//adds the item to the menu
		menu.addSeparator();								//adds a separator between the new and the game modes

		menuItem = new JMenuItem("Beginner");				//beginner mode of game menu item
		menuItem.setActionCommand("Beginner");				//its action command -> which tells the action listener which it is looking at
		menuItem.addActionListener(this);					//set it to use the ActionListener interface of this class
		menu.add(menuItem);									//adds the item to the menu
		
		menuItem = new JMenuItem("Intermediate");			//intermediate mode of game menu item
		menuItem.setActionCommand("Intermediate");			//its action command -> which tells the action listener which it is looking at
		menuItem.addActionListener(this);					//set it to use the ActionListener interface of this class
		menu.add(menuItem);									//adds the item to the menu
		
		menuItem = new JMenuItem("Expert");					//expert mode of game menu item
		menuItem.setActionCommand("Expert");				//its action command -> which tells the action listener which it is looking at
		menuItem.addActionListener(this);					//set it to use the ActionListener interface of this class
		menu.add(menuItem);									//adds the item to the menu
		
		menuItem = new JMenuItem("Custom");					//custom mode of game menu item
		menuItem.setActionCommand("Custom");				//its action command -> which tells the action listener which it is looking at
		menuItem.addActionListener(this);					//set it to use the ActionListener interface of this class
		menu.add(menuItem);									//adds the item to the menu
		
		menuBar.add(menu);									//adds the menu to the menu bar
		
		menu = new JMenu("Scores");							//create new menu called scores
		menuItem = new JMenuItem("View Stats");				//view stats menu item
		menuItem.setActionCommand("View");					//set its action command -> which tells the action listener which it is looking at
		menuItem.addActionListener(this);					//set it to use the ActionListener interface of this class
		menu.add(menuItem);									//adds menu item to the scores menu
		
		menuBar.add(menu);									//adds scores menu to the menu bar
		
		setJMenuBar(menuBar);								//sets the JFrames menu bar to our menuBar
		
		setLayout(null);		//set the absolute layout
		addWindowListener(this);		//initialize the Window listener part of the frame
		addMouseListener(this);		//initialize the Mouse listener part of the frame
		addMouseMotionListener(this);		//initialize the MouseMotion listener part of the frame
		
		setTitle("MineSweeper");		//sets the title of the frame to type in parenthesizes
		initSquares();		//initialize the squares in the game
		
		placeBombs();		//places all the bombs in the board
		mines = new JLabel(format(bombs[mode]));		//initialize the number of remaining bombs JLabel
		mines.setBounds(28,8,30,20);		//sets the location and size of mines JLabel
		add(mines);		//adds mines JLabel to the frame
		
		time = new JLabel("000");		//initialize JLabel for the time
		// The time label sits near the right edge, so its x position follows the board width.
		time.setBounds(cols[mode]*Square.size+35-14,8,30,20);		//sets the location and size of time JLabel
		add(time);		//adds the time JLabel to the frame
		
		// Width and height leave a margin around the squares. The board itself starts at x=30,
		// y=28.
		setSize(cols[mode]*Square.size+70,rows[mode]*Square.size+96);		//sets the size of the JFrame
		setLocation((int)(Toolkit.getDefaultToolkit().getScreenSize().getWidth()-getWidth())/2,(int)(Toolkit.getDefaultToolkit().getScreenSize().getHeight()-getHeight())/2);		//sets the location of the JFrame (centered)
		setVisible(true);		//makes the frame visible
		setResizable(false);		//we don't want resizing
	}
	
	private void placeBombs()
	{
		int i=0;		//initialize i at 0
		while(i<bombs[mode])		//get a random index i times
		{
			// Any index on the board can be drawn. An occupied square is simply retried, so this
			// loop only ends if there are fewer bombs than squares. Non-bomb squares must read 0
			// on entry.
			int index = (int)(Math.random()*rows[mode]*cols[mode]);		//get a random number
			if(squares.get(index).getNumber()==0)		//if there is no bomb already there
			{
				squares.get(index).setNumber(Square.BOMB);		//make this square a bomb
				i++;		//incrememnt i because there is a new bomb
			}
		}
		placeNumbers();		//calls our placeNumbers function to set all the numbers around the bombs
	}
	
	private void placeNumbers()
	{
		for(int index=0; index < rows[mode]*cols[mode]; index++)		//run through a loop that goes through all the squares
		{
			if(squares.get(index).getNumber()!=Square.BOMB)		//if the current square is not a bomb
			{
				int sum=0;		//initialize the sum at 0
				// The bounds check below only catches offsets that fall off the top or bottom. A
				// ±1 step from an edge column lands on the far edge of the next row. For example,
				// with 9 columns, index 9 (row 1, col 0) plus -1 gives 8 (row 0, col 8). A column
				// difference above 1 rejects it. The same check is repeated in every neighbour
				// loop.
				int col = index%cols[mode];		//get the column index of the 1D index
				for(int i=0;i<disp.length;i++)
				{
					if(index+disp[i]>=0 && index+disp[i]<rows[mode]*cols[mode])		//if the displaced index is on the board
					{
						int newCol = (index+disp[i])%cols[mode];
						if(Math.abs(newCol-col)<=1)
						{
							if(squares.get(index+disp[i]).getNumber()==Square.BOMB)
								sum++;
						}
					}
				}
				// Bombs keep 666. Every other square is overwritten with its neighbour count, so
				// stale counts never survive a recount.
				squares.get(index).setNumber(sum);		//set the square to equal the number of bombs around it
			}
		}
	}
	
	//open the square at index, opening the surrounding squares as well when it is a 0 square
	public void openSquare(int index)
	{
		if(gameOver)		//if its the game over, don't do anything
			return;
		if(squares.get(index).isFlagged())		//if the square is flagged, it should not do anything
			return;
		// The timer not running marks the first click of a game. Outside custom mode, the board is
		// shifted so that first click lands on a 0 square.
		if(!timer.isRunning())		//if the timer hasn't started
		{
			if(squares.get(index).getNumber()!=0)		//if the index is not equal to 0
				if(mode!=CUSTOM_MODE)		//if it is not custom mode
					rearrange(index);		//rearrange all the bombs to make this square 0
			timer.start();		//start the timer
		}
		if(squares.get(index).getNumber()==Square.BOMB)		//if the square is a bomb
		{
			showAllBombs(index);		//show all of the bombs, and make the bomb that was clicked's background red
			return;		//don't need to do anything else
		}
		
		//not a bomb//
		if(squares.get(index).reveal())	//if the square was not previously revealed
			counter++;		//increment the counter
		// This is the win test: revealed squares equal the non-bomb squares. counter only grows
		// when reveal() reports a newly revealed square, so repeat clicks do not count.
		if(counter==rows[mode]*cols[mode]-bombs[mode])		//if there are as many non bombs show as possible
		{
			//win condition
			gameOver = true;
			// This moves counter past the target, so the equality cannot hold a second time.
			counter++;
			scores.won();		//tell Scores frame that its a win
			
			if(timer.isRunning())		//stop the timer if its running
				timer.stop();
				
			repaint();		//repaint the screen so it doesn't have any flashing bombs (the bomb at index will still be flashing even after reveal() was called)
			
			//record keeping//
			int t = Integer.parseInt(time.getText());		//get the current time spent on this game
			// The time label always holds plain digits here (at most 999), so it parses directly.
			if(t < scores.getModeTime())		//if this is a new best time for this mode
			{
				String name = "";
				// The prompt repeats until the name has at most 11 characters.
				while(true)
				{
					name = JOptionPane.showInputDialog(null,"Input your name:");
					if(name==null)		//the prompt was cancelled or closed: record the time by Anonymous
						name = "Anonymous";
					if(name.length()>11)
						JOptionPane.showMessageDialog(null,"Error: Name must be less than 12 characters");
					else
						break;
				}
				scores.setModeInfo(name,t);
				scores.setVisible(true);
				scores.setLocation(getX()+(getWidth()-scores.getWidth())/2,getY()+(getHeight()-scores.getHeight())/2);
			}
			return;
		}
		
		// Flood fill. The square is already revealed before recursing, and neighbours that are
		// showing are skipped, so the recursion stops at revealed squares. Its depth grows with
		// the size of the zero region.
		if(squares.get(index).getNumber()==0)		//if it is a 0 square, run through this method again on all the surrounding squares
		{
			int col = index%cols[mode];		//get the column index of the 1D index
			for(int i=0;i<disp.length;i++)
			{
				if(index+disp[i]>=0 && index+disp[i]<rows[mode]*cols[mode])
				{
					int newCol = (index+disp[i])%cols[mode];
					if(Math.abs(newCol-col)<=1)
					{
						if(!squares.get(index+disp[i]).isShowing())		//if the index already is showing there is no need for a recursive call
						{
							openSquare(index+disp[i]);
						}
					}
				}
			}
		}
	}
	
	//show all the squares on the board with all the correct marking (found bombs, flagged wrong, etc.)
	public void showAllBombs(int indexClicked)
	{
		if(timer.isRunning())		//if the timer is running, we want to stop it because the game is over
			timer.stop();
		
		// The clicked bomb, the other bombs, wrong flags and pressed-but-unrevealed squares each
		// get their own final look. Correct flags are left untouched.
		for(int i=0;i<rows[mode]*cols[mode];i++)
		{
			if(i==indexClicked)		//if this is the bomb that was clicked, have the bomb flash with a RED background color
				squares.get(i).clickedBomb();
			else if(squares.get(i).getNumber()==Square.BOMB)		//if its a remaining bomb, reveal it without animation
				squares.get(i).reveal();
			else if(squares.get(i).isFlagged())		//if the square is flagged but should not be, show the red x and the bomb it was supposed to be
				squares.get(i).flaggedWrong();
			else if(squares.get(i).isCompressed())		//make sure it is no longer compressed
			{
				squares.get(i).reveal();
			}
		}
		repaint();
		
		//game over stuff
		gameOver = true;
		scores.lost();
		scores.setVisible(true);
		scores.setLocation(getX()+(getWidth()-scores.getWidth())/2,getY()+(getHeight()-scores.getHeight())/2);
	}
	
	public int getSurroundingFlags(int index)
	{
		int col = index%cols[mode];		//get the column index of the 1D index
		int sum=0;
		for(int i=0;i<disp.length;i++)
		{
			if(index+disp[i]>=0 && index+disp[i]<rows[mode]*cols[mode])
			{
				int newCol = (index+disp[i])%cols[mode];
				if(Math.abs(newCol-col)<=1)
				{
					if(squares.get(index+disp[i]).isFlagged())
					{
						sum++;
					}
				}
			}
		}
		return sum;
	}
	
	/**
	 * Pads to three digits for the counters. A negative value replaces its leading digit with "-":
	 * -5 becomes "005", then "-05"; 42 becomes "042".
	 */
	public static String format(int num)
	{
		boolean neg = (num<0);
		String text = ""+Math.abs(num);
		while(true)
		{
			if(text.length()<3)
				text = "0"+text;
			else
				break;
		}
		if(neg)
			text = "-"+text.substring(1,text.length());
		return text;
	}
	
	public void newGame()
	{
		if(timer.isRunning())		//stop the timer if its running
			timer.stop();
		
		//reset everything
		gameOver = false;
		// A fresh timer with the same command and listener replaces the stopped one.
		timer = new Timer(1000,this);
		timer.setActionCommand("Timer");
		
		for(int i=0;i<rows[mode]*cols[mode];i++)		//run through all the squares and set there number to zero then reset them
		{
			// Every square is zeroed before placeBombs, which treats any non-zero square as
			// occupied.
			squares.get(i).setNumber(0);
			squares.get(i).reset();
		}
		placeBombs();		//put all the bombs in the array
		mines.setText(format(bombs[mode]));		//set the number of bombs to the correct value
		time.setText("000");		//set the timers to 000
		counter = 0;
		repaint();
	}
	
	/**
	 * Shifts the whole layout until the square at index has no bomb around it and none on it.
	 */
	public void rearrange(int index)		//rearrange method for when a bomb is clicked for the first square
	{
		do
		{
			for(int i=0;i<rows[mode]*cols[mode];i++)		//run through all the squares and set there number to zero (except for bombs) then reset them
			{
				if(squares.get(i).getNumber()!=Square.BOMB)
					squares.get(i).setNumber(0);
				// flag() toggles, so calling it on flagged squares clears every flag.
				if(squares.get(i).isFlagged())
					squares.get(i).flag();
			}
			// Moving the last square to the front shifts every bomb one index later, wrapping
			// across row ends and from the last square to the first.
			squares.add(0,squares.remove(squares.size()-1));
			placeNumbers();		//replace all the numbers with these new configuration of squares
		}
		while(squares.get(index).getNumber()!=0);
		mines.setText(format(bombs[mode]));		//the flags are cleared, so the mines counter is full again
		// Square objects have changed index, so each one is re-added at the screen position of its
		// new index.
		for(int i=0;i<rows[mode]*cols[mode];i++)
		{
			getContentPane().remove(squares.get(i));
			squares.get(i).setBounds(i%cols[mode]*Square.size+30,i/cols[mode]*Square.size+28,Square.size,Square.size+5);
			squares.get(i).uncompress();
			add(squares.get(i));
		}
		repaint();
	}
	
	public void removeAllSquares()		//removes all the squares from the contentPane
	{
		for(int i=0;i<rows[mode]*cols[mode];i++)
		{
			getContentPane().remove(squares.get(i));
		}
	}
	
	private void initSquares()		//initialize all the squares to the GUI and make sure none are bombs and they are all uncompressed
	{
		for(int i=0;i<rows[mode]*cols[mode];i++)
		{
			Square sq = new Square();
			sq.setBounds(i%cols[mode]*Square.size+30,i/cols[mode]*Square.size+28,Square.size,Square.size+5);
			squares.add(sq);
			getContentPane().add(sq);
		}
	}
	
	/***ActionListener Stuff***/
	@Override
	public void actionPerformed(ActionEvent ae) 
	{
		if(ae.getActionCommand().equals("Timer"))		//if it is the timer
		{
			// The clock stops counting at 999 so it stays three digits.
			int t = Integer.parseInt(time.getText());
			if(t<999)
				time.setText(format(t+1));
		}
		else if(ae.getActionCommand().equalsIgnoreCase("View"))		//open the scores frame
		{
			scores.setVisible(true);
			scores.setLocation(getX()+(getWidth()-scores.getWidth())/2,getY()+(getHeight()-scores.getHeight())/2);
		}
		else		//one of the different modes
		{
			// The old mode is kept to tell whether the mode has changed.
			int oldMode = mode;
			if(ae.getActionCommand().equals("Beginner"))
				mode = BEGINNER_MODE;
			else if(ae.getActionCommand().equals("Intermediate"))
				mode = INTERMEDIATE_MODE;
			else if(ae.getActionCommand().equals("Expert"))
				mode = EXPERT_MODE;
			else if(ae.getActionCommand().equals("Custom"))
			{
				int r=0,c=0,m=0;
				while(true)		//number of rows
				{
					try
					{
						r = Integer.parseInt(JOptionPane.showInputDialog(null,"Enter number of ROWS (between 9 and 30)","Input",JOptionPane.PLAIN_MESSAGE));
					}
					catch(Exception ex)
					{
						JOptionPane.showMessageDialog(null,"Error:  Not a valid number","Error",JOptionPane.ERROR_MESSAGE);
						return;
					}
					if(r<9 || r>30)
						JOptionPane.showMessageDialog(null,"Error:  Number of rows must be between 9 and 30","Error",JOptionPane.ERROR_MESSAGE);
					else
						break;
				}
				while(true)		//number of columns
				{
					try
					{
						c = Integer.parseInt(JOptionPane.showInputDialog(null,"Enter number of COLUMNS (between 9 and 30)","Input",JOptionPane.PLAIN_MESSAGE));
					}
					catch(Exception ex)
					{
						JOptionPane.showMessageDialog(null,"Error:  Not a valid number","Error",JOptionPane.ERROR_MESSAGE);
						return;
					}
					if(c<9 || c>30)
						JOptionPane.showMessageDialog(null,"Error:  Number of columns must be between 9 and 30","Error",JOptionPane.ERROR_MESSAGE);
					else
						break;
				}
				while(true)		//number of bombs
				{
					try
					{
						// The upper limit (r-1)*(c-1) is always below r*c; for 9x9 it is 64 of 81.
						// This keeps placeBombs able to finish.
						m = Integer.parseInt(JOptionPane.showInputDialog(null,"Enter number of MINES (between 10 and "+((r-1)*(c-1))+")","Input",JOptionPane.PLAIN_MESSAGE));
					}
					catch(Exception ex)
					{
						JOptionPane.showMessageDialog(null,"Error:  Not a valid number","Error",JOptionPane.ERROR_MESSAGE);
						return;
					}
					if(m<10 || m > ((r-1)*(c-1)))
						JOptionPane.showMessageDialog(null,"Error:  Number of mines must be between 10 and "+((r-1)*(c-1))+")","Error",JOptionPane.ERROR_MESSAGE);
					else
						break;
				}
				// The sizes are kept only once all three answers are valid, so an answer that is no
				// number leaves the game as it was.
				rows[CUSTOM_MODE] = r;
				cols[CUSTOM_MODE] = c;
				bombs[CUSTOM_MODE] = m;
				mode = CUSTOM_MODE;
			}
			// Leaving a game in progress counts as a loss.
			if(timer.isRunning())
				scores.lost();
			// "New" or reselecting the same preset mode reuses the existing squares. A mode change,
			// or Custom with its new sizes, rebuilds the board.
			if(!ae.getActionCommand().equals("New") && (oldMode!=mode || mode==CUSTOM_MODE))		//if it is not a plain new game and the mode or the custom sizes may have changed
			{
				for(int i=0;i<squares.size();i++)		//first remove all the squares of the old board
				{
					getContentPane().remove(squares.get(i));
				}
				squares = new ArrayList<Square>();
				initSquares();		//re-initialize all the squares
				setSize(cols[mode]*Square.size+70,rows[mode]*Square.size+96);		//reset the size of the window
				time.setLocation(cols[mode]*Square.size+35-14,8);
				
				//reset the dispacement array
				disp[0] = -cols[mode]-1;
				disp[1] = -cols[mode];
				disp[2] = -cols[mode]+1;
				disp[5] = cols[mode]-1;
				disp[6] = cols[mode];
				disp[7] = cols[mode]+1;
				scores.setGameMode(mode);
			}
			newGame();
		}
	}
	
	/***WindowListener Stuff***/
	@Override
	public void windowOpened(WindowEvent we) 
	{
	}
	
	@Override
	public void windowClosing(WindowEvent we) 
	{
		setVisible(false);		//make sure it looks like the frame is closed
		if(timer.isRunning())		//if it is still running, tell the Scores frame that this is a loss
			scores.lost();
		// Scores are written before exiting, because System.exit ends the program without
		// returning here.
		scores.writeScores();		//records and writes the scores
		System.exit(0);
	}
	
	@Override
	public void windowClosed(WindowEvent we) 
	{
	}
	
	@Override
	public void windowIconified(WindowEvent we) 
	{
		// The clock pauses while the window is minimised.
		if(timer.isRunning() && !gameOver)		//if it is running and not gameOver, stop it
			timer.stop();
	}
	
	@Override
	public void windowDeiconified(WindowEvent we) 
	{
		// counter!=0 means at least one square has been revealed, so only a game that has really
		// started resumes.
		if(!timer.isRunning() && counter!=0 && !gameOver)		//if it is not running, but it has been started at some point and it is not gameOver, restart it
			timer.restart();
	}
	
	@Override
	public void windowActivated(WindowEvent we) 
	{
	}
	
	@Override
	public void windowDeactivated(WindowEvent we) 
	{
	}
	
	/***MouseListener Stuff***/
	@Override
	public void mouseClicked(MouseEvent me) 
	{
	}
	
	@Override
	public void mouseEntered(MouseEvent me) 
	{
	}
	
	@Override
	public void mouseExited(MouseEvent me) 
	{
	}
	
	@Override
	public void mousePressed(MouseEvent me) 
	{
		if(gameOver)		//if the game is over, return
			return;
		// Screen coordinates are converted to an offset from the top-left square, so the result
		// does not depend on the frame border or menu bar.
		int y = me.getYOnScreen()-(int)(getContentPane().getLocationOnScreen().getY()+squares.get(0).getY()+5);		//y-coor of the mouse event on the board
		int x = me.getXOnScreen()-(int)(getContentPane().getLocationOnScreen().getX()+squares.get(0).getX());		//x-coor of the mouse event on the board
		int row = Math.floorDiv(y,Square.size);		//row index of square the mouse event happened on (negative above the board)
		int col = Math.floorDiv(x,Square.size);		//column index of square the mouse event happened on (negative left of the board)
		// Presses outside the board are ignored.
		if(row<0 || col<0 || row>rows[mode]-1 || col>cols[mode]-1)		//if they are outside the range on the board, return
			return;
		int index = row*cols[mode]+col;		//convert the row and column into an 1D index
		// Flagging needs a right press with no other button held, and only works on hidden
		// squares. The mine counter may go negative, which format handles.
		if(me.getButton()==MouseEvent.BUTTON3 && me.getModifiersEx()==MouseEvent.BUTTON3_DOWN_MASK && !squares.get(index).isShowing())		//if its right clicked and is not showing and not dragging
		{
			int num = Integer.parseInt(mines.getText());		//get the current number of bombs remaining
			if(squares.get(index).isFlagged())		//if it is already flagged
				num++;		//increase the number of bombs because this is getting unflagged
			else
				num--;		//number of bombs goes down
			squares.get(index).flag();		//flip the flag (if it is flagged it will be unflagged, if it is not flagged it will be flagged)
			mines.setText(format(num));		//set the new mines
		}
		else if(me.getButton()!=MouseEvent.NOBUTTON)
			squares.get(index).compress();
		// A middle press or any multi-button combination is a chord. Unflagged neighbours are also
		// shown pressed.
		if(me.getButton()==MouseEvent.BUTTON2 || me.getModifiersEx()==(MouseEvent.BUTTON1_DOWN_MASK | MouseEvent.BUTTON3_DOWN_MASK) || me.getModifiersEx()==(MouseEvent.BUTTON1_DOWN_MASK | MouseEvent.BUTTON2_DOWN_MASK) || me.getModifiersEx()==(MouseEvent.BUTTON2_DOWN_MASK | MouseEvent.BUTTON3_DOWN_MASK) || me.getModifiersEx()==(MouseEvent.BUTTON1_DOWN_MASK | MouseEvent.BUTTON2_DOWN_MASK | MouseEvent.BUTTON3_DOWN_MASK))
		{
			for(int i=0;i<disp.length;i++)
			{
				if(index+disp[i]>=0 && index+disp[i]<rows[mode]*cols[mode])
				{
					int newCol = (index+disp[i])%cols[mode];
					if(Math.abs(newCol-col)<=1)
					{
						if(!squares.get(index+disp[i]).isFlagged())
							squares.get(index+disp[i]).compress();
					}
				}
			}
		}
		// The last press position is kept so a drag can release the squares pressed there.
		oldMe = me;		//set the oldMe as this mouse event
		repaint();		//repaint the frame
	}
	
	@Override
	public void mouseReleased(MouseEvent me) 
	{
		if(gameOver)		//if the game is over, return
			return;
		
		int y = me.getYOnScreen()-(int)(getContentPane().getLocationOnScreen().getY()+squares.get(0).getY()+5);		//y-coor of the mouse event on the board
		int x = me.getXOnScreen()-(int)(getContentPane().getLocationOnScreen().getX()+squares.get(0).getX());		//x-coor of the mouse event on the board
		int row = Math.floorDiv(y,Square.size);		//row index of square the mouse event happened on (negative above the board)
		int col = Math.floorDiv(x,Square.size);		//column index of square the mouse event happened on (negative left of the board)
		
		if(row<0 || col<0 || row>rows[mode]-1 || col>cols[mode]-1)		//if they are outside the range on the board, return
			return;
		int index = row*cols[mode]+col;		//convert the row and column into an 1D index
		// Chord release: a middle release, a left double-click, or releasing one of left and right
		// while the other is still held.
		if(me.getButton()==MouseEvent.BUTTON2 || (me.getClickCount()==2 && me.getButton()==MouseEvent.BUTTON1) || (me.getButton()==MouseEvent.BUTTON1 && me.getModifiersEx()==MouseEvent.BUTTON3_DOWN_MASK) || (me.getButton()==MouseEvent.BUTTON3 && me.getModifiersEx()==MouseEvent.BUTTON1_DOWN_MASK))
		{
			squares.get(index).uncompress();
			// Neighbours open only if the flags around match a revealed, non-zero number.
			// Synthesised drag events (moving) never open anything and only release the pressed
			// look.
			boolean correctFlags = (getSurroundingFlags(index)==squares.get(index).getNumber() && squares.get(index).getNumber()!=0 && squares.get(index).isShowing() && !moving);
			for(int i=0;i<disp.length;i++)
			{
				if(index+disp[i]>=0 && index+disp[i]<rows[mode]*cols[mode])
				{
					int newCol = (index+disp[i])%cols[mode];
					if(Math.abs(newCol-col)<=1)
					{
						if(!squares.get(index+disp[i]).isFlagged())
						{
							if(correctFlags)
							{
								openSquare(index+disp[i]);
							}
							else
							{
								squares.get(index+disp[i]).uncompress();
							}
						}
					}
				}
			}
		}
		else if(me.getButton()==MouseEvent.BUTTON1 && me.getModifiersEx()==0)
		{
			openSquare(index);
			for(int i=0;i<disp.length;i++)
			{
				if(index+disp[i]>=0 && index+disp[i]<rows[mode]*cols[mode])
				{
					int newCol = (index+disp[i])%cols[mode];
					if(Math.abs(newCol-col)<=1)
					{
						if(!squares.get(index+disp[i]).isFlagged())
						{
							squares.get(index+disp[i]).uncompress();
						}
					}
				}
			}
		}
		else
		{
			// Any other release only clears the pressed look.
			for(int i=0;i<disp.length;i++)
			{
				if(index+disp[i]>=0 && index+disp[i]<rows[mode]*cols[mode])
				{
					int newCol = (index+disp[i])%cols[mode];
					if(Math.abs(newCol-col)<=1)
					{
						if(!squares.get(index+disp[i]).isFlagged())
							squares.get(index+disp[i]).uncompress();
					}
				}
			}
		}
		repaint();		//repaint the frame
	}
	
	/***MouseMotionListener Stuff***/
	@Override
	public void mouseDragged(MouseEvent me) 
	{
		if(gameOver)		//if the game is over, return
			return;
		
		moving = true;		//mark moving as true because we are opening more than one square
		
		// Passed as the button of the synthesised press. NOBUTTON neither flags nor compresses.
		int button = MouseEvent.NOBUTTON;
		switch(me.getModifiersEx())
		{
		case MouseEvent.BUTTON1_DOWN_MASK:
			button=MouseEvent.BUTTON1;
			break;
		case MouseEvent.BUTTON2_DOWN_MASK:
		case MouseEvent.BUTTON1_DOWN_MASK | MouseEvent.BUTTON3_DOWN_MASK:
		case MouseEvent.BUTTON1_DOWN_MASK | MouseEvent.BUTTON2_DOWN_MASK:
		case MouseEvent.BUTTON2_DOWN_MASK | MouseEvent.BUTTON3_DOWN_MASK:
		case MouseEvent.BUTTON1_DOWN_MASK | MouseEvent.BUTTON2_DOWN_MASK | MouseEvent.BUTTON3_DOWN_MASK:
			button=MouseEvent.BUTTON2;
			break;
		default:
			button=MouseEvent.NOBUTTON;
			break;
		}
		// Dragging is emulated by releasing the squares at the previous position as a
		// middle-button chord, then pressing at the new one. moving stays true during both calls
		// so the release cannot open squares.
		mouseReleased(new MouseEvent(this,0,0,0,oldMe.getX(),oldMe.getY(),1,false,MouseEvent.BUTTON2));
		mousePressed(new MouseEvent(this,0,0,me.getModifiersEx(),me.getX(),me.getY(),1,false,button));	//runs the mousePressed method to catch up with this event
		
		moving = false;
	}
	
	@Override
	public void mouseMoved(MouseEvent me) 
	{
	}
	
	/*****MAIN*****/
	public static void main(String[] args) throws Exception 
	{
		new MineSweeper();
	}
}
