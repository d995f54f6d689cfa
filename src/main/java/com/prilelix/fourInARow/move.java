package com.prilelix.fourInARow;

/*
 * C4 class of a move. Since a move has considerably less information
 * 	compared to a board, this container is smaller.
 * Right now it is simply an integer corresponding to the column number
 *   ranging from 0 (leftmost column) to 6 (rightmost column)
 */

public class move{
		/**
		 * -1 means no move. It is written as the single character "9", so a column has to fit in
		 * one digit.
		 */
		private int column;

		public String toString(){
			String str="";
			// Special case - column 9 is an invalid move marker (used for ongoing games)
			if (column==-1)
				str = "9";
			else
				str = str + column;
			return str;
		}

		/**
		 * Only the first character is read. Any digit is accepted without a range check, and "9"
		 * gives -1 and returns true. On a non-digit the column stays unchanged and false is
		 * returned.
		 */
		public boolean fromString(String str){
			if (str.length()==0){
				// Empty string is an invalid move
				column=-1;
				return false;
			}else{
				try{
					// Try to convert number
					int tmp=Integer.parseInt(str.substring(0,1));
					// Special case - column 9 is an invalid move marker (used for ongoing games)
					if (tmp==9)
						tmp = -1;
					column=tmp;
				}catch (Exception e){
					// If something went wrong - it is not a valid move
					return false;
				}
			}
			// Everything went well
			return true;
		}
		
		public move(){
			super();
			column=-1;
		}

		public move(int col){
			super();
			column=col;
		}

		public move(move rhs){
			super();
			column=rhs.getColumn();
		}

		public void setColumn(int col){
			column=col;
		}

		public int getColumn(){
			return column;
		}
		
		/**
		 * Only -1 counts as invalid. The 0..6 range is not checked.
		 */
		public boolean isValid(){
			if (column == -1)
				return false;
			return true;
		}
			
		public void clearMove(){
			column=-1;
		}
}
