package com.prilelix.fourInARow;

/**
 * Holds up to 42 moves, one per cell of the 7x6 board.
 */
public class moveList{
		private move[] moves;
		private int count=0;
		
		public moveList(){
			super();
			moves = new move[GameConstants.MAX_TOTAL_MOVES]; // Maximum number of moves is board size
		}
		
		/**
		 * An index out of range gets a fresh invalid move, never null. An index in range returns
		 * the stored object itself.
		 */
		public move getMove(int index){
			if (index<count && index>=0)
				return moves[index];
			else{
				move m = new move();
				m.clearMove();
				return m;
			}		
		}

		public void addMove(move m){
			// Moves past 42 are dropped silently. A copy is stored so the caller's move can change
			// freely.
			if (count < GameConstants.MAX_TOTAL_MOVES){
				count++;
				moves[count-1] = new move(m);
			}
		}

		public boolean addMove(String val){
			if (count < GameConstants.MAX_TOTAL_MOVES){
				moves[count] = new move();
				if (moves[count].fromString(val))
					count++;
				else
					return false;
			}
			else
				return false;
			return true;
		}
		
		/**
		 * The format is the count padded to 3 digits, then one character per move. For example,
		 * moves 3 and 4 give "00234".
		 */
		public String toString(){
			String str="";
			String num = String.valueOf(count);
			while (num.length()<3){
				num="0"+num;	// Pad string to lenth of 3 characters
			}
			str += num;  // Encode number of moves, then move data
			for (int i=0;i<count;i++){
				str += moves[i].toString();
			}
			return str;
		}
		
		public boolean fromString(String val){
			int number=0;
			flush();
			boolean ok=true;
			try{	// Try to convert number
				number=Integer.parseInt(val.substring(0,3));
			}
			catch (Exception e){
				ok=false;
			}
			// The length has to be exactly count+3, and a count above 42 fails on the 43rd
			// addMove.
			if (val.length() != number+3){  //  First check to see if argument is the right length
				ok=false;
			}
			
			if (ok){
				int i=0;
				while (i<number && ok){
					if (ok){
						if (addMove(val.substring(3+i,3+i+1))==true){
							ok=true;
						}
						else
							ok=false;
					}
					i++;
				}
			}
			
			// If something went wrong - we don't really want an invalid list - so flush it out
			if (!ok)
				flush();
			
			return ok;
		}
		
		public void flush(){
			while (!isEmpty())
				removeMove();
		}
		
		public boolean isEmpty(){
			if (count==0)
				return true;
			return false;
		}
		
		/**
		 * Returns a copy of the last move and clears its slot, or null when the list is empty.
		 */
		public move removeMove(){
			move retval;
			
			if (count>0){
				retval = new move(moves[count-1]);
				moves[count-1].clearMove();
				count--;
				return retval;
			}
			return null;
		}	
		
		public int cardinality(){
			return count;
		}
}
