/**
 * Four short byte patterns of 0, 1 and 2, inherited by GameTables.
 */
public interface BaseTables {
    byte[] patternA = {0, 0, 1, 0, 0, 1, 1};

    byte[] patternB = {0, 0, 0, 1, 0, 1, 0};

    byte[] patternC = {0, 0, 2, 1, 0, 2, 0, 1, 1};

    byte[] patternD = {0, 0, 2, 0, 1, 2, 0, 1, 0};
}
