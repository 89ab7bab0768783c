package app.challenge.viewmodel

/**
 * A screen that reports the cardholder's actions to its hosting activity.
 */
interface ChallengeActivityAware {
    /**
     * While this is null, ChallengeFragment drops the cardholder's actions.
     */
    var listener: ChallengeEventListener?
}
