package ir.obleren.net.model

/**
 * Answer of the ticket scripts. No caller reads its content.
 */
class Ticket
