/*
 * Exercises the board model directly, without the activity: line detection, full-board handling,
 * undo, the board string and copy, and the search depth and weights each level sets. JUnit makes a
 * new instance per test, so each test starts with a fresh empty board.
 */
package com.prilelix.fourInARow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

/** The board's rules that play rests on: lines of four, a full board, undo, the board string, the levels. */
public class PlayfieldTest {
	private final playfield board = new playfield(new graphicsConstants());

	/**
	 * Drops a chip for the player in each given column, failing the test if a move is refused.
	 */
	private void drop(int player, int... columns) {
		for (int column : columns) assertTrue(board.executeMove(new move(column), player, true));
	}

	@Test
	public void aLineOfFourWinsInEachDirectionButNotAcrossTheEdge() {
		drop(1, 0, 1, 2, 3);
		assertTrue(board.Sieg());
		board.clear();
		drop(2, 6, 6, 6, 6);
		assertTrue(board.Sieg());
		board.clear();
		// Player 1 sits at heights 0 to 3 in columns 0 to 3, a rising diagonal; the next board
		// mirrors it in columns 3 to 6.
		board.fromString("1" + "33333" + "21" + "3333" + "221" + "333" + "2221" + "33" + "333333333333333333");
		assertTrue(board.Sieg());
		board.clear();
		board.fromString("333333333333333333" + "2221" + "33" + "221" + "333" + "21" + "3333" + "1" + "33333");
		assertTrue(board.Sieg());
		// Both boards hold four 1s that touch only if the board wrapped. The first runs from
		// column 0's top into column 1's bottom; the second runs from the bottom row's right end
		// into the next row's left end.
		board.fromString("222111" + "1" + "33333" + "333333".repeat(5));
		assertFalse(board.Sieg());
		board.fromString("21" + "3333" + "333333".repeat(3) + ("1" + "33333").repeat(3));
		assertFalse(board.Sieg());
	}

	@Test
	public void aFullBoardHasNoMoreMovesAndAFullColumnRefusesAChip() {
		assertTrue(board.isEmpty());
		board.fromString("112211112211112211221122112211112211112211");
		assertFalse(board.Sieg());
		assertFalse(board.moreMovesPossible());
		assertFalse(board.executeMove(new move(6), 2, true));
		assertEquals(0, board.getPossibleMoves().cardinality());
	}

	@Test
	public void undoTakesBackOnlyTheMoversTopChip() {
		drop(1, 3);
		drop(2, 3);
		assertFalse(board.undoMove(new move(3), 1));
		// Characters 18 and 19 are column 3's two lowest cells, still 1 then 2.
		assertEquals("12", board.toString().substring(18, 20));
		assertTrue(board.undoMove(new move(3), 2));
		assertTrue(board.undo());
		assertTrue(board.isEmpty());
	}

	@Test
	public void theBoardStringCopiesColumnByColumnAndAWrongLengthClears() {
		board.setDifficulty(8);
		drop(1, 0, 6);
		drop(2, 6);
		assertEquals("1" + "33333" + "333333".repeat(5) + "12" + "3333", board.toString());
		playfield copy = new playfield(new graphicsConstants());
		copy.copyFrom(board);
		assertEquals(board.toString(), copy.toString());
		assertEquals(8, copy.getDifficulty());
		// A two-character string is the wrong length, so it clears the copy.
		copy.fromString("12");
		assertTrue(copy.isEmpty());
	}

	/**
	 * Reads a private int field of the board by reflection.
	 */
	private int field(String name) throws Exception {
		Field f = playfield.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.getInt(board);
	}

	private String level(int level) throws Exception {
		board.setDifficulty(level);
		return field("RECHENTIEFE") + "/" + field("two_in_a_row") + "/" + field("three_in_a_row") + "/" + field("four_in_a_row");
	}

	@Test
	public void eachLevelSetsItsSearchDepthAndWeights() throws Exception {
		assertEquals("0/0/40/10000", level(1));
		assertEquals("0/5/50/10000", level(2));
		assertEquals("1/0/0/10000", level(3));
		assertEquals("1/0/40/10000", level(4));
		assertEquals("1/5/40/10000", level(5));
		assertEquals("2/5/40/10000", level(6));
		assertEquals("5/5/40/10000", level(9));
		// From level 9's depth of 5, this leaves 3.
		board.decreaseRechentiefe();
		assertEquals(3, field("RECHENTIEFE"));
		assertEquals(1, board.getNumberOfPlayers());
		level(0);
		assertEquals(0, field("RECHENTIEFE"));
		assertEquals(2, board.getNumberOfPlayers());
	}
}
