package com.misatra.configswitch.manager;

import java.nio.file.Path;

/**
 * A queued rewrite of {@code target} from {@code source}, together with the
 * target's hash recorded before fetching ({@code hashBeforeFetch}).
 */
public record PendingRewrite(Path target, Path source, int hashBeforeFetch) {

}
