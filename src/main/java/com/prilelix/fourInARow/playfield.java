/*
 * Holds a seven-column, six-row four-in-a-row board of field cells and picks computer moves by a
 * minimax search. autoMove tries each open column through moveValue. moveValue drops a stone with
 * executeMove, recurses on the opponent's replies up to RECHENTIEFE plies or a win, scores leaf
 * positions with bewertung or bewertung2, and takes the stone back with undoMove, so the board
 * ends as it started. Player 1 minimizes and player 2 maximizes, each scoring open four-cell
 * windows with the weights set by setDifficulty. Moves made with writeToUndoList go onto undoList
 * and request painting, and the board and undo list round-trip through a Bundle as strings.
 */
package com.prilelix.fourInARow;

import android.os.Bundle;

import java.util.Date;
import java.util.Random;

/*
 * Diese Klasse repraesentiert das Spielfeld mit dem Algorithmus, der den Computer entscheiden laesst.
 */
public class playfield {
	/**
	 * Scores added for each open four-cell window that holds two, three or four stones of one
	 * colour; setRechentiefe overwrites them for each difficulty.
	 */
	private int two_in_a_row = 5;
	private int three_in_a_row = 40;
	private int four_in_a_row = 10000;
	/**
	 * Search depth: moveValue expands the opponent's replies while the ply number is below it, so
	 * 0 scores each candidate drop directly. A value of 3 or more also switches bewertung over to
	 * bewertung2.
	 */
	private int RECHENTIEFE = 4;
	private int difficulty = 2;
	private int numberOfPlayers = 1;
	/**
	 * The search checks this flag; once it is true, nodes stop expanding and autoMove returns
	 * null.
	 */
	public boolean breakMove;
	public boolean needsFullpaint;
	private graphicsConstants gc;
	
	boolean[][] overlayRepaintMatrix;
	public int currentColumn;  // Spalte, an der gerade der Cursor steht.
	
	/**
	 * Indexed [column 0..6][row 0..5] with row 0 at the bottom; stones stack upward from row 0.
	 */
	field[][] field;
	/**
	 * Records only moves made with writeToUndoList set; search moves never appear here.
	 */
	moveList undoList;
	
    Date date = new Date();
    long time = date.getTime();
    Random r = new Random();
	
	public playfield(graphicsConstants gc){
		this.gc = gc;
		// Seeded with the construction time, so random tie-breaks differ between runs.
		r.setSeed(time);
		
		field = new field[7][6];
		overlayRepaintMatrix = new boolean[7][6];
		
		for (int i=0; i<7; i++){
			for (int j=0; j<6; j++){
				field[i][j]= new field(gc,i,j);
				overlayRepaintMatrix[i][j] = false;
			}
		}
		undoList = new moveList();
		currentColumn = -1;
	}
	
	/**
	 * Drops the depth to 0 without touching difficulty or weights; a later setDifficulty or
	 * setRechentiefe restores it.
	 */
	public void clearRechentiefe(){
		RECHENTIEFE = 0;
	}
	
	public int getDifficulty(){
		return difficulty;
	}
	
	public int getNumberOfPlayers(){
		return numberOfPlayers;
	}
	
	/**
	 * Level 0 switches to two human players with no search. Any other level means play against the
	 * computer, with weights and depth taken from setRechentiefe.
	 */
	public void setDifficulty(int i){
		if(i == 0){
			difficulty = 0;
			RECHENTIEFE = 0;
			numberOfPlayers = 2;
		}
		else {
			difficulty = i;
			numberOfPlayers = 1;
			setRechentiefe();
		}
	}
	
	/**
	 * Caps the depth at 3, which still makes bewertung use bewertung2; depths below 3 are kept.
	 */
	public void decreaseRechentiefe(){
		if(RECHENTIEFE > 3){
			RECHENTIEFE = 3;
		}
	}
	
	/**
	 * Levels 1 and 2 score each drop directly, and levels 3 to 5 also weigh the opponent's reply.
	 * Above 5 the depth is difficulty minus 4, so level 7 gives depth 3 and turns on bewertung2.
	 */
	public void setRechentiefe(){
		if(difficulty == 1){
			two_in_a_row = 0;
			three_in_a_row = 40;
			four_in_a_row = 10000;
			RECHENTIEFE = 0;
		}
		else if(difficulty == 2){
			two_in_a_row = 5;
			three_in_a_row = 50;
			four_in_a_row = 10000;
			RECHENTIEFE = 0;
		}
		else if(difficulty == 3){
			two_in_a_row = 0;
			three_in_a_row = 0;
			four_in_a_row = 10000;
			RECHENTIEFE = 1;
		}
		else if(difficulty == 4){
			two_in_a_row = 0;
			three_in_a_row = 40;
			four_in_a_row = 10000;
			RECHENTIEFE = 1;
		}
		else if(difficulty == 5){
			two_in_a_row = 5;
			three_in_a_row = 40;
			four_in_a_row = 10000;
			RECHENTIEFE = 1;
		}
		else{
			two_in_a_row = 5;
			three_in_a_row = 40;
			four_in_a_row = 10000;
			RECHENTIEFE = difficulty - 4;
		}
	}
	
	/**
	 * Stores the 42-character board string from toString and the undo list's own string form.
	 */
	public Bundle saveState(){
		Bundle bundle = new Bundle();
		bundle.putString("fields", this.toString());
		bundle.putString("undoList", this.undoList.toString());
		return bundle;
	}
	
	/**
	 * Clears first, so a null bundle yields an empty board and an empty undo list.
	 */
	public void restoreState(Bundle icicle){
		clear();
		if (icicle != null) {
			this.fromString(icicle.getString("fields"));
			this.undoList.fromString(icicle.getString("undoList"));
		}
	}
	
	@Override
	public String toString(){
		String s = "";
		for(int i=0; i<7; i++){
			for(int j=0; j<6; j++){
				s += field[i][j].toChar();
			}
		}
		return s;
	}
	
	/**
	 * Copies the cells and the difficulty, which also resets weights and depth; the undo list is
	 * not copied.
	 */
	public void copyFrom(playfield in){
		this.fromString(in.toString());
		this.setDifficulty(in.getDifficulty());
	}
	
	/**
	 * Null input leaves the board unchanged, and any length other than 42 clears it, undo list
	 * included.
	 */
	public void fromString(String in){
		if(in != null){
			if(in.length() == 42){
				int index = 0;
				for(int i=0; i<7; i++){
					for(int j=0; j<6; j++){
						field[i][j].fromChar(in.charAt(index));
						index++;
					}
				}
			}
			else{
				this.clear();
			}
		}
	}
	
	/**
	 * Counts the stones matching (x, y) in the four cells from (x, y) stepping (hor, vert). It
	 * returns 0 if (x, y) is empty, the window leaves the board, or any cell holds the other
	 * colour, so only windows that can still become four count. Example: player 2 on (0,0), (1,0)
	 * and (2,0) with (3,0) empty gives 3 for direction (1,0).
	 */
	private int anzahl_steine(int x, int y, int hor, int vert){
		int ans = 0;
		
		if(field[x][y].isFilled()){
			boolean good = false;
			if((x+3*hor) < 7 && (x+3*hor) >= 0 && (y+3*vert) < 6 && (y+3*vert) >= 0){
				good = true;
				for(int k=0; k<4; k++){
					// The first test rejects a window containing an opponent stone; the second
					// counts own stones, including (x, y) itself at k = 0.
					if(field[x+k*hor][y+k*vert].getContent() == field[x][y].getContent() || !field[x+k*hor][y+k*vert].isFilled())
						; else good = false;
					if(field[x+k*hor][y+k*vert].getContent() == field[x][y].getContent())
						ans++;
				}	
			}
			if(!good) ans = 0;
		}
		return ans;
	}
	
	/**
	 * Out-of-range columns, such as a currentColumn of -1, are ignored.
	 */
	public void repaintColumn(int i){
		if(i >= 0 && i < 7){
			for(int j=0; j<6; j++){
				field[i][j].needsRepaint = true;
			}
		}
	}
	
	/**
	 * Checks only the bounds, not the contents, so callers pass only windows that anzahl_steine
	 * already counted as four.
	 */
	private void highlight_row(int x, int y, int hor, int vert){
		if(field[x][y].isFilled()){
			if((x+3*hor) < 7 && (x+3*hor) >= 0 && (y+3*vert) < 6 && (y+3*vert) >= 0){
				for(int k=0; k<4; k++){
					field[x+k*hor][y+k*vert].setHighlighted(true);
				}
			}
		}
	}
	
	/**
	 * Stones stack from row 0, so an empty bottom row means an empty board.
	 */
	public boolean isEmpty(){
		boolean empty = true;
		for(int i=0; i<7; i++){
			if(field[i][0].isFilled()) empty = false;
		}
		return empty;
	}
	
	/**
	 * A column is full when its row 5 is filled; the method returns false only when all seven
	 * columns are full.
	 */
	public boolean moreMovesPossible(){
		boolean full = true;
		for(int i=0; i<7; i++){
			if(!field[i][5].isFilled()) full = false;
		}
		return !full;
	}
	
	/**
	 * Tries right, up-right, up and up-left from each cell, since the other four directions reach
	 * the same windows from their far end. Each start cell highlights at most one window.
	 */
	public void highlightSieg(){
		for(int i=0; i<7; i++){
			for(int j=0; j<6; j++){
				if(anzahl_steine(i,j,1,0)==4)
					highlight_row(i,j,1,0);
				else if(anzahl_steine(i,j,1,1)==4)
					highlight_row(i,j,1,1);
				else if(anzahl_steine(i,j,0,1)==4)
					highlight_row(i,j,0,1);
				else if(anzahl_steine(i,j,-1,1)==4)
					highlight_row(i,j,-1,1);
			}
		}	
	}
	
	/**
	 * Reports four in a row for either player without saying which one.
	 */
	public boolean Sieg(){
		boolean sieg = false;
		
		for(int i=0; i<7; i++){
			for(int j=0; j<6; j++){
				if(anzahl_steine(i,j,1,0)==4 || anzahl_steine(i,j,1,1)==4 || anzahl_steine(i,j,0,1)==4 
						|| anzahl_steine(i,j,-1,1)==4) 
					sieg = true;
			}
		}
		
		return sieg;
	}

	
	/**
	 * The board needs a free column, since Random.nextInt requires a positive bound.
	 */
	public move getRandomMove(int player) {
		moveList liste = getPossibleMoves();
		int i;
		do{
			i = r.nextInt(liste.cardinality());
		}while(!liste.getMove(i).isValid());
		return liste.getMove(i);
	}
	
	/*
	 *  Diese Methode sucht den besten Zug fuer player (1 == Spieler 1, 2 == Spieler 2) im 
	 *  Moment. Dies ist auch der Einstieg in die rekursive moveValue - Methode.
	 */
	public move autoMove(int player, boolean randomizePositions, boolean randomizeVsChanged) {
		// Reset so that a stop request from an earlier search does not cancel this one.
		breakMove = false;
		int tempMoveValue, myValue;
		if(player == 1) // "min"-player soll minimieren
			myValue = GameConstants.MAXINT;
		else // "max"-player soll maximieren
			myValue = GameConstants.MININT;
			
		move bestMove = new move();
		moveList possibleMoves = getPossibleMoves();
		moveList goodMoves = new moveList();
		GameConstants.positionsConsidered = 0;

		for(int i=0; i<possibleMoves.cardinality(); i++){
			move currentMove = possibleMoves.getMove(i);
			if(currentMove.isValid()){
				// moveValue plays, searches and takes back the move, so the board is unchanged
				// between iterations.
				tempMoveValue = moveValue(currentMove, player, 0, randomizePositions, randomizeVsChanged);

				// Ties with the current best are collected; a strictly better score flushes the
				// collection and restarts it with this move.
				if(tempMoveValue == myValue){
					// Gleichwertiger Zug
					goodMoves.addMove(currentMove);
				}
				else if(player == 1 && tempMoveValue < myValue){
					// Neuer bester Zug
					myValue = tempMoveValue;
					bestMove = currentMove;
					goodMoves.flush();
					goodMoves.addMove(currentMove);
				}
				else if(player == 2 && tempMoveValue > myValue){
					// Neuer bester Zug
					myValue = tempMoveValue;
					bestMove = currentMove;
					goodMoves.flush();
					goodMoves.addMove(currentMove);
				}
			}
		}
		
		if(breakMove){
			return null;
		}
		else {
			// Among equally scored moves one is drawn at random, so equal positions need not
			// produce the same move.
			if(goodMoves.cardinality() > 1){ // Unterschiedliche Zuege mit gleichem Wert. Zufaellig waehlen!
				// Die folgende Methode waehlt einen der zufriedenstellenden Zuege zufaellig aus
				int i;
				do{
					i = r.nextInt(goodMoves.cardinality());
				}while(!goodMoves.getMove(i).isValid());
				
				bestMove = goodMoves.getMove(i);
			}
			return bestMove;	
		}
	}
	
	/*
	 *  Diese Methode bewertet einen vorgegebenen Zug fuer den uebergebenen Spieler
	 *  (@param player = 1 (Malus) oder 2 (Bonus)), dazu wird in einem Suchbaum nachgeschaut, wie jeweils
	 *  der Gegner antwortet, bis eine vorgegebene Tiefe RECHENTIEFE erreicht wird oder jemand gewinnt.
	 */
	public int moveValue(move mv, int player, int moveNumber, boolean randomizePositions, boolean randomizeVsChanged){
		int myBewertung;
		int opponent;
		// The caller's stone has just been played, so this node asks the opponent: player 2,
		// answering a move by player 1, maximizes, and player 1 minimizes.
		if(player == 1){
			opponent = 2; // Nun wird der Gegner befragt.
			myBewertung = GameConstants.MININT; // "max"-Gegner soll maximieren
		}
		else {
			opponent = 1;
			myBewertung = GameConstants.MAXINT; // "min"-Gegner soll minimieren
		}
	
		int tempBewertung;

		// Played without an undo record or animation; undoMove at the end removes it again on
		// every path.
		executeMove(mv, player, false);

		// Expansion stops at the depth limit, on a full board, on a win, with randomizePositions
		// set, or once breakMove is set. Example: with RECHENTIEFE 1, the call at moveNumber 0
		// expands the replies, and their calls at moveNumber 1 are leaves.
		if(moreMovesPossible() && moveNumber < RECHENTIEFE && !Sieg() && !randomizePositions && !breakMove){
			moveList possMoves = getPossibleMoves();
		
			for(int i=0; i<possMoves.cardinality(); i++){
				move myMove = possMoves.getMove(i);
				if(myMove.isValid()){
					tempBewertung = moveValue(myMove, opponent, moveNumber+1, randomizePositions, randomizeVsChanged);
					if(opponent == 1){ // min
						if(tempBewertung < myBewertung)
							myBewertung = tempBewertung;
					}
					else{ // max
						if(tempBewertung > myBewertung)
							myBewertung = tempBewertung;
					}
				} 
			}
		}	
		else {
			// Leaves are counted in GameConstants.positionsConsidered, which autoMove resets to
			// zero.
			myBewertung = bewertung(randomizeVsChanged);
			GameConstants.positionsConsidered++;
		}		
		undoMove(mv, player);
		return myBewertung;
	}
	
	/*
	 * 
	 * Methoden zum Undo - eines Spielzuges
	 * 
	 */
	
	public boolean undo(){
		// Pops the last recorded move and removes the top stone of its column, whatever its
		// colour.
		if(undoList.isEmpty()) return false;
		else return undoMove(undoList.removeMove(), -1);
	}
	
	/**
	 * Returns false for a column outside 0..6, an empty column, or a top stone whose number
	 * differs from whatNumber.
	 */
	public boolean undoMove(move mv, int whatNumber){
		// whatNumber = die Nummer, die beim Spielzug eingetragen wurde. Bei -1 wird jeder Stein entfernt.
		int x = mv.getColumn();
		
		if(x < 0 || x > 6) return false;
		else {
			int y = 5;
			
			// finde den obersten Stein
			while(y>=0 && !field[x][y].isFilled())
				y--;
		
			if(y < 0) return false;
			else {
				if(field[x][y].isFilled()){
					// Es darf nur der richtige Eintrag geloescht werden. Ausnahme: whatNumber == -1
					if(field[x][y].getContent() == whatNumber || whatNumber == -1){
						// Spielzug entfernen
						field[x][y].clear();
					}
					else return false;
				}
				else return false;
			}
		}
		
		return true;
	}
	
	/*
	 * 
	 * Methoden zur Aenderung eines Spielzuges
	 * 
	 */
	
	public boolean executeMove(move mv, int whatNumber, boolean writeToUndoList){
		// whatNumber muss == 1 (ich) oder == 2 (Gegner) sein!
		int x = mv.getColumn();
		
		if(x < 0 || x > 6) return false;
		else {
			int y = 5;
			
			// finde den obersten Stein
			while(y>=0 && !field[x][y].isFilled())
				y--;
		
			// A filled top row means a full column, so the move is refused without any change. In
			// an empty column y ends at -1, and the stone lands on row 0.
			if(y == 5) return false;
			else {
				// Spielzug eintragen
				field[x][y+1].setContent(whatNumber);
				// Only real moves are recorded for undo, marked to fall and flagged for painting.
				if(writeToUndoList){
					undoList.addMove(mv);
					field[x][y+1].markToFall();
					gc.paintRequestValid = true;
				}
			}
		}
		
		return true;
	}

	/**
	 * Also empties the undo list and requests a full repaint.
	 */
	public void clear() {
		for(int i=0; i<7; i++){
			for(int j=0; j<6; j++){
				field[i][j].clear();
				overlayRepaintMatrix[i][j] = false;
			}
		}
		undoList.flush();
		currentColumn = -1; // Keine Spalte ausgewaehlt.
		needsFullpaint = true;
	}
	
	/**
	 * Adds one move for each column whose top cell is empty, in column order 0 to 6.
	 */
	public moveList getPossibleMoves() {
		moveList moves = new moveList();
		for(int i=0; i<7; i++){
			if(field[i][5].isFilled()); // voller Spaltenstapel!
			else{
				moves.addMove(new move(i));
			}
		}
		return moves;
	}
	
	/**
	 * Each filled cell adds, over all eight directions, the weight for its window's stone count:
	 * subtracted for player 1 stones and added for player 2, so positive favours player 2. Example
	 * at difficulty 2: a player 2 stone with three to its right and two above contributes 50 + 5 =
	 * 55.
	 */
	public int bewertung(boolean randomizeVsChanged){
		if(RECHENTIEFE >= 3) return bewertung2(randomizeVsChanged);
		else{
			int i, j, k, l, ergebnis, sums;
			ergebnis = 0;
			for(i=0; i<7; i++){
				for(j=0; j<6; j++){
					sums = 0;
					for(k=-1; k<=1; k++){
						for(l=-1; l<=1; l++){
							if(k!=0 || l!=0){
								switch(anzahl_steine(i,j,k,l)){
								case 2: sums += two_in_a_row; break;
								case 3: sums += three_in_a_row; break;
								case 4: sums += four_in_a_row; break;
								}
							}
						}
					}
				// Empty cells add nothing, because anzahl_steine returns 0 for them.
				if(field[i][j].getContent() == 1) ergebnis -= sums;
				else ergebnis += sums;
				}	
			}
			return ergebnis;
		}
	}
	
	/**
	 * A three whose gap cannot be filled yet counts as strong when the gap row's parity suits the
	 * owner: player 1 wants rows 1, 3 and 5, and player 2 wants even rows. randomizeVsChanged
	 * swaps the two.
	 */
	private boolean isSuperGap(int x, int y, int asc, int desc, boolean randomizeVsChanged){
		// Bewertet eine Reihe mit nicht sofort spielbarer Luecke nach der Paritaet der Lueckenzeile.
		if(!hasRealGap(x,y,asc,desc)) return false;
	
		if(field[x][y].getContent() == 1){
			if((!isOddGap(x, y, asc, desc) && randomizeVsChanged) 
					|| (isOddGap(x,y,asc,desc) && !randomizeVsChanged)){
				return true;
			}
			else return false;
		}
		else {
			if((isOddGap(x, y, asc, desc) && randomizeVsChanged) 
					|| (!isOddGap(x,y,asc,desc) && !randomizeVsChanged)){
				return true;
			}
			else return false;
		}
	}
	
	/**
	 * Takes the empty cell with the largest k and reports whether the cell below it is also empty.
	 * A gap on row 0, an out-of-bounds window or a full window leaves gap2 at 0 and gives false.
	 * Example: window (2,1) to (5,4) with (4,3) empty checks (4,2).
	 */
	private boolean hasRealGap(int x, int y, int hor, int vert){
		boolean looksGood = false;
		int gap = 0, gap2 = 0;
		
		if((x+3*hor) < 7 && (x+3*hor) >= 0 && (y+3*vert) < 6 && (y+3*vert) >= 0){
			for(int k=0; k<4; k++){
				if(field[x+k*hor][y+k*vert].isFilled()); 
				else {gap = x+k*hor; gap2 = y+k*vert;}
			}
		}
		
		// true, wenn auch das Feld unter der Luecke noch leer ist.
		if(gap2 != 0){
			looksGood = !field[gap][gap2-1].isFilled();
		}
		
		return looksGood;
	}
	
	/**
	 * Uses the same last empty cell as hasRealGap; a window without a gap leaves row 0 and gives
	 * false.
	 */
	private boolean isOddGap(int x, int y, int hor, int vert){
		boolean looksGood = false;
		int gap2 = 0;
		
		if((x+3*hor) < 7 && (x+3*hor) >= 0 && (y+3*vert) < 6 && (y+3*vert) >= 0){
			for(int k=0; k<4; k++){
				if(field[x+k*hor][y+k*vert].isFilled()); 
				else {gap2 = y+k*vert;}
			}
		}
		if(gap2 == 1 || gap2 == 3 || gap2 == 5)
			looksGood = true;
	
		return looksGood;
	}
	
	/*
	 *  Bewertung wie bewertung(), Dreierreihen mit passender Luecke zaehlen jedoch fuenfzigfach.
	 */
	public int bewertung2(boolean randomizeVsChanged){
		int i, j, k, l, ergebnis, sums;
		ergebnis = 0;
		for(i=0; i<7; i++){
			for(j=0; j<6; j++){
				sums = 0;
				for(k=-1; k<=1; k++){
					for(l=-1; l<=1; l++){
						if(k!=0 || l!=0){
							switch(anzahl_steine(i,j,k,l)){
							case 2: sums += two_in_a_row; break;
							case 3:
								if(isSuperGap(i,j,k,l, randomizeVsChanged)){
									// With three_in_a_row at 40, a qualifying three scores 2000
									// instead of 40, still below a four's 10000.
									sums += three_in_a_row * 50;
								}
								else sums += three_in_a_row;
								break;
							case 4: sums += four_in_a_row; break;
							}
						}
					}
				}
			if(field[i][j].getContent() == 1) ergebnis -= sums;
			else ergebnis += sums;
			}	
		}
		return ergebnis;
	}
}
