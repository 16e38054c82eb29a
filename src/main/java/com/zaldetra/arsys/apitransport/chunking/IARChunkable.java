package com.zaldetra.arsys.apitransport.chunking;

/**
 * A processor that carries one call's data over several rounds.
 */
public interface IARChunkable {
    void init(Object param);

    boolean hasNextRound();

    void nextRound();

    boolean isFirstRound();

    int getRoundNumber();

    void setRoundNumber(int roundNumber);

    void setServerCharSetName(String serverCharSetName);

    /** Closes any stream or resource the processor holds. */
    void end();
}
