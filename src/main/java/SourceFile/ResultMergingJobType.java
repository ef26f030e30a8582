/*
 * Base for job types whose run results are merged. filterResults groups results by their report
 * state. Within each group it parses every result's message as MailResult JSON and collects all
 * sent and failed addresses. It then returns one combined MailResult per state.
 */
package SourceFile;

import com.esotericsoftware.jsonbeans.Json;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import one.util.streamex.StreamEx;

public abstract class ResultMergingJobType implements JobFactory
{
	@Override
	public List<MailJobResult> filterResults(List<MailJobResult> results)
	{
		List<MailJobResult> mergedResults = new ArrayList<>();
		// Grouping by report state gives one merged result per distinct state, e.g. five OK
		// results and two failed ones become two results.
		StreamEx.of(results).groupingBy(MailJobResult::getReport, Collectors.toList()).forEach((report, list) -> {
			StringBuilder statusMessage = new StringBuilder();
			List<String> successes = new ArrayList<>();
			List<String> failures = new ArrayList<>();
			for (MailJobResult result : list)
			{
				// Each message must be MailResult JSON, so every result passed here must come from
				// a mail task.
				MailResult mailResult = new Json().fromJson(MailResult.class, result.getMessage());
				// This text is built for each group but is not used in the merged result.
				mailResult.appendFailures(statusMessage);
				mailResult.appendSuccesses(statusMessage);
				successes.addAll(mailResult.getSent());
				failures.addAll(mailResult.getFailed());
			}
			// The merged result keeps every address from the group, with duplicates kept.
			mergedResults.add(new MailResult(failures, successes));
		});
		return mergedResults;
	}
}
