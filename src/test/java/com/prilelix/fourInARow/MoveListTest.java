/*
 * Checks the string form of moves and move lists: writing them, reading them back and refusing
 * malformed text.
 */
package com.prilelix.fourInARow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The move and move list strings that a saved game is kept in. */
public class MoveListTest {
	@Test
	public void aMoveListRoundTripsThroughItsString() {
		moveList moves = new moveList();
		moves.addMove(new move(3));
		moves.addMove(new move(4));
		// Three digits give the count, two here, then one digit per column.
		assertEquals("00234", moves.toString());
		moveList read = new moveList();
		assertTrue(read.fromString("00234"));
		assertEquals(2, read.cardinality());
		assertEquals(4, read.removeMove().getColumn());
	}

	@Test
	public void aWrongLengthOrANonDigitIsRefusedAndLeavesTheListEmpty() {
		moveList moves = new moveList();
		// Its count promises two moves, but only one digit follows.
		assertFalse(moves.fromString("0023"));
		assertTrue(moves.isEmpty());
		assertFalse(moves.fromString("0023x"));
		assertTrue(moves.isEmpty());
		move m = new move(5);
		assertFalse(m.fromString("x"));
		assertEquals(5, m.getColumn());
		assertTrue(m.fromString("9"));
		// A digit outside the board's columns is still read, but it makes the move invalid.
		assertFalse(m.isValid());
		assertEquals("9", m.toString());
	}
}
