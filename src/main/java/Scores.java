/*
 * Keeps the best time and player name for the beginner, intermediate and expert levels, plus win
 * and loss counts per level, and shows them in a small hidden statistics window. The game calls
 * setGameMode to pick which level's counts the lower-right labels show, then won, lost or
 * setModeInfo to update that level. readScores and writeScores move everything to and from one
 * local file, and any read failure falls back to init's defaults.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class Scores extends JFrame implements WindowListener, ActionListener{
	
	private static final long serialVersionUID = -6000064170962459182L;
	
	/**
	 * Relative path, so the file lands in whatever directory the program runs from.
	 */
	private final String fileName = "sys";
	private JLabel begLbl, intLbl, expLbl;
	private JLabel winsLbl, lossesLbl, percentLbl;
	private String begName, intName, expName;
	private int begTime, intTime, expTime;
	private int mode;
	/**
	 * The loops in init, readScores, writeScores and the reset button touch only indices 0 to 2,
	 * one slot per level that keeps statistics.
	 */
	private int[] wins = new int[4],
						losses = new int[4];
	/**
	 * The unit-separator control character is below 32, and encrypt only outputs characters 32 to
	 * 127 for printable input, so it cannot show up inside an encoded field.
	 */
	private final String separator = "\u001F";
	
	/**
	 * Absolute layout with fixed pixel bounds; the placeholder label texts are overwritten by init
	 * before the frame can be shown.
	 */
	public Scores(){
		super();
		setLayout(null);
		setSize(440,150);
		
		JLabel temp;
		temp = new JLabel("Beginner:");
		temp.setBounds(15, 15, 90, 20);
		add(temp);
		temp = new JLabel("Intermediate:");
		temp.setBounds(15, 35, 130, 20);
		add(temp);
		temp = new JLabel("Expert:");
		temp.setBounds(15, 55, 70, 20);
		add(temp);
		
		temp = new JLabel("Wins:");
		temp.setBounds(280, 15, 50, 20);
		add(temp);
		temp = new JLabel("Losses:");
		temp.setBounds(280, 35, 70, 20);
		add(temp);
		temp = new JLabel("Win Percentage:");
		temp.setBounds(280, 55, 150, 20);
		add(temp);
		
		JButton tempB;
		
		tempB = new JButton("Reset Scores");
		tempB.setActionCommand("reset");
		// Each button is centred on a third of the 440-pixel width: 146 - 55 = 91 for the 111-wide
		// button, and 293 - 34 = 259 for the 68-wide one.
		tempB.setBounds((getWidth()/3)-55, 85, 111, 28);
		tempB.addActionListener(this);
		add(tempB);
		
		tempB = new JButton("Close");
		tempB.setActionCommand("close");
		tempB.setBounds((getWidth()*2/3)-34, 85, 68, 28);
		tempB.addActionListener(this);
		add(tempB);
		
		begLbl = new JLabel("999 seconds - Anonymous++");
		begLbl.setBounds(100, 15, 250, 20);
		add(begLbl);
		intLbl = new JLabel("999 seconds - Anonymous++");
		intLbl.setBounds(100, 35, 250, 20);
		add(intLbl);
		expLbl = new JLabel("999 seconds - Anonymous++");
		expLbl.setBounds(100, 55, 250, 20);
		add(expLbl);
		
		winsLbl = new JLabel("999");
		winsLbl.setBounds(337, 15, 30, 20);
		add(winsLbl);
		lossesLbl = new JLabel("999");
		lossesLbl.setBounds(337, 35, 30, 20);
		add(lossesLbl);
		percentLbl = new JLabel("100%");
		percentLbl.setBounds(385, 55, 40, 20);
		add(percentLbl);
		
		// init has to run after every label exists, because it writes to all of them.
		init();
		setVisible(false);
		setResizable(false);
		addWindowListener(this);
	}
	
	public void init(){
		setBeginnerInfo("Anonymous", 999);
		setIntermediateInfo("Anonymous", 999);
		setExpertInfo("Anonymous", 999);
		for(int i=0; i<3; i++)
			wins[i] = losses[i] = 0;
		setGameMode(MineSweeper.BEGINNER_MODE);
		winsLbl.setText(wins[0]+"");
		lossesLbl.setText(losses[0]+"");
		percentLbl.setText("0%");
		repaint();
	}
	public void won(){
		if(mode == MineSweeper.CUSTOM_MODE) return;
		wins[mode]++;
		winsLbl.setText(wins[mode]+"");
		// For example, 3 wins and 1 loss gives round(0.75 * 100) = "75%".
		percentLbl.setText(((int) Math.round((1.0*wins[mode]/(wins[mode]+losses[mode]))*100))+"%");
		repaint();
	}
	public void lost(){
		if(mode == MineSweeper.CUSTOM_MODE) return;
		losses[mode]++;
		lossesLbl.setText(losses[mode]+"");
		percentLbl.setText(((int) Math.round((1.0*wins[mode]/(wins[mode]+losses[mode]))*100))+"%");
		repaint();
	}
	
	public void setBeginnerInfo(String name, int time){
		begName = name.trim();
		begTime = time;
		begLbl.setText(MineSweeper.format(time)+" seconds - "+begName);
		repaint();
	}
	public void setIntermediateInfo(String name, int time){
		intName = name.trim();
		intTime = time;
		intLbl.setText(MineSweeper.format(time)+" seconds - "+intName);
		repaint();
	}
	public void setExpertInfo(String name, int time){
		expName = name.trim();
		expTime = time;
		expLbl.setText(MineSweeper.format(time)+" seconds - "+expName);
		repaint();
	}
	/**
	 * Any value outside the beginner-to-custom range is stored as custom, so mode always indexes
	 * the four-slot arrays.
	 */
	public void setGameMode(int m){
		if(m <= MineSweeper.CUSTOM_MODE && m >= MineSweeper.BEGINNER_MODE)
			mode = m;
		else
			mode = MineSweeper.CUSTOM_MODE;
		
		winsLbl.setText(wins[mode]+"");
		lossesLbl.setText(losses[mode]+"");
		// With no games played this is 0/0, which is NaN, and Math.round(NaN) is 0, so the label
		// reads "0%".
		percentLbl.setText(((int) Math.round((1.0*wins[mode]/(wins[mode]+losses[mode]))*100))+"%");
		
		if(mode == MineSweeper.BEGINNER_MODE)
			setTitle("Statistics - MineSweeper - Beginner");
		else if(mode == MineSweeper.INTERMEDIATE_MODE)
			setTitle("Statistics - MineSweeper - Intermediate");
		else if(mode == MineSweeper.EXPERT_MODE)
			setTitle("Statistics - MineSweeper - Expert");
		else if(mode == MineSweeper.CUSTOM_MODE)
			setTitle("Statistics are not kept for Custom mode");
	}
	/**
	 * Does nothing in custom mode, so no record is ever kept for it.
	 */
	public void setModeInfo(String name, int time){
		if(mode == MineSweeper.BEGINNER_MODE)
			setBeginnerInfo(name, time);
		else if(mode == MineSweeper.INTERMEDIATE_MODE)
			setIntermediateInfo(name, time);
		else if(mode == MineSweeper.EXPERT_MODE)
			setExpertInfo(name, time);
	}
	
	public int getBegTime(){
		return begTime;
	}
	public int getIntTime(){
		return intTime;
	}
	public int getExpTime(){
		return expTime;
	}
	public int getGameMode(){
		return mode;
	}
	public int getModeTime(){
		if(mode == MineSweeper.BEGINNER_MODE)
			return begTime;
		else if(mode == MineSweeper.INTERMEDIATE_MODE)
			return intTime;
		else if(mode == MineSweeper.EXPERT_MODE)
			return expTime;
		// Custom mode has no record time, so callers get 0.
		return 0;
	}
	
	/**
	 * The file's first line holds seven encoded fields separated by the separator: the three
	 * record label texts, then "wins,losses" for each of the three levels, then the mode.
	 */
	public void readScores(){
		try(BufferedReader reader = new BufferedReader(new FileReader(new File(fileName)))){
			StringTokenizer tokens = new StringTokenizer(reader.readLine(), separator);
			String s = decrypt(tokens.nextToken());
			// The stored text is the label text "NNN seconds - Name": the first three characters
			// are parsed as the time, and the name starts at index 14, after the 3 time characters
			// and the 11 of " seconds - ".
			setBeginnerInfo(s.substring(14, s.length()), Integer.parseInt(s.substring(0,3)));
			s = decrypt(tokens.nextToken());
			setIntermediateInfo(s.substring(14, s.length()), Integer.parseInt(s.substring(0,3)));
			s = decrypt(tokens.nextToken());
			setExpertInfo(s.substring(14, s.length()), Integer.parseInt(s.substring(0,3)));
			
			StringTokenizer t;
			for(int i=0; i<3; i++){  //wins and losses for each mode
				t = new StringTokenizer(decrypt(tokens.nextToken()), ",");
				wins[i] = Integer.parseInt(t.nextToken());
				losses[i] = Integer.parseInt(t.nextToken());
			}

			winsLbl.setText(wins[0]+"");
			lossesLbl.setText(losses[0]+"");
			percentLbl.setText(((int) Math.round((1.0*wins[0]/(wins[0]+losses[0]))*100))+"%");
			
			// This local shadows the field; the field is only set through setGameMode below.
			int mode = Integer.parseInt(decrypt(tokens.nextToken()));
			// A saved custom mode reopens as expert.
			if(mode == MineSweeper.CUSTOM_MODE) setGameMode(MineSweeper.EXPERT_MODE);
			else	setGameMode(mode);
			
			reader.close();
		} catch(Exception e){
			init();
		}
	}
	public void writeScores(){
		try(BufferedWriter writer = new BufferedWriter(new FileWriter(new File(fileName)))){
			// Saves the displayed label texts rather than the name and time fields, which is why
			// readScores has to cut the time and name back out of the text.
			writer.write(encrypt(begLbl.getText())+separator+
					encrypt(intLbl.getText())+separator+
					encrypt(expLbl.getText())+separator+
					encrypt(wins[0]+","+losses[0])+separator+
					encrypt(wins[1]+","+losses[1])+separator+
					encrypt(wins[2]+","+losses[2])+separator+
					encrypt(mode+"")+"\n");
			
			// Filler lines after the first line; readScores reads only the first line, so they are
			// never parsed.
			for(int i=0; i<100; i++){
				for(int j=0; j<100; j++)
					writer.write((int) (Math.random() * 128));
				writer.write("\n");
			}
			for(int i=0; i<32; i++)
				writer.write(i);
			
			writer.flush();
			writer.close();
		} catch(Exception e){
			JOptionPane.showMessageDialog(null,"Error:  The scores could not be saved","Error",JOptionPane.ERROR_MESSAGE);
		}
	}
	
	/**
	 * Moves each character 48 places around the 96-character range starting at space, e.g. 'A'
	 * (65) becomes 65 - 32 + 48 = 81, then 81 % 96 + 32 = 113, 'q'.
	 */
	public String encrypt(String string){
		String ret = "";
		for(int i=0; i<string.length(); i++)
			ret += (char) (((string.charAt(i) - 32 + 48) % 96) + 32);
		return ret;
	}
	/**
	 * Two shifts of 48 add up to 96, a full turn of the range, so running encrypt again restores
	 * the original text.
	 */
	public String decrypt(String string){
		return encrypt(string);
	}
	
	public void actionPerformed(ActionEvent ae){
		if(ae.getActionCommand().equalsIgnoreCase("reset")){
			// The dialog offers OK and Cancel, and OK_OPTION has the same value as YES_OPTION, so
			// this compares against the OK choice.
			if(JOptionPane.showConfirmDialog(null, "Are you sure you want to reset all of your scores?", "Confirm", JOptionPane.OK_CANCEL_OPTION) == JOptionPane.YES_OPTION){
				setBeginnerInfo("Anonymous", 999);
				setIntermediateInfo("Anonymous", 999);
				setExpertInfo("Anonymous", 999);
				for(int i=0; i<3; i++)
					wins[i] = losses[i] = 0;
				winsLbl.setText(wins[0]+"");
				lossesLbl.setText(losses[0]+"");
				percentLbl.setText("0%");
				repaint();
			}
		} else if(ae.getActionCommand().equalsIgnoreCase("close"))
			windowClosing(new WindowEvent(this, 0));
	}
	
	public void windowClosing(WindowEvent we){	setVisible(false); }
	public void windowOpened(WindowEvent we){}
	public void windowClosed(WindowEvent we){}
	public void windowIconified(WindowEvent we){}
	public void windowDeiconified(WindowEvent we){}
	public void windowActivated(WindowEvent we){}
	public void windowDeactivated(WindowEvent we){}

}
