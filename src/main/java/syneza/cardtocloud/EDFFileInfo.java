package syneza.cardtocloud;

import lombok.Getter;

/**
 * What the summary file's header says of the card's data.
 */
@Getter
public class EDFFileInfo {
    private final Integer numberOfDays;
    /**
     * yyyyMMdd
     */
    private final String startDate;

    public EDFFileInfo(Integer numberOfDays, String startDate) {
        this.numberOfDays = numberOfDays;
        this.startDate = startDate;
    }
}
