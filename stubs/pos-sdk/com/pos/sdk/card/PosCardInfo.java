/*
 * Stand-in for the terminal SDK's com.pos.sdk.card.PosCardInfo: the record PosCardManager fills
 * for one card in the reader. The device layer only passes it through, so it carries no fields.
 */
package com.pos.sdk.card;

public class PosCardInfo {
}
