/*
 * Builds the Compose screens for browsing history records: a list of records, a detail view of one
 * record, a card for a single record with a delete confirmation, and a timeline card for each
 * step. RecordList hands its rows and a trailing item to populateRecordItems, while RecordDetail
 * picks between a steps list (addStepItems, StepLabelItem, StepCard) and a messages list
 * (addHistoryItems) from a remembered tab index. Every composable reads its colors from
 * AppTheme.currentTheme, and the two pieces of local UI state (selected tab, dialog visibility)
 * are read and written only through the small private helper functions beside them.
 * Status-dependent text, icons and colors are chosen by exhaustive when expressions over
 * RecordStatus.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Default body for RecordList's onBack, so a caller that passes no back handler gets a back button
 * that does nothing when tapped.
 */
private fun noOp() = Unit

/**
 * Shows a header with a back button, a title and a record count, then either an empty-state
 * message or a lazy list of the records. The callbacks are not called here; they are passed on to
 * populateRecordItems for the rows.
 */
@Composable
fun RecordList(
    records: List<HistoryRecord>,
    onRecordClick: (HistoryRecord) -> Unit,
    onDeleteRecord: (String) -> Unit,
    onBack: () -> Unit = { noOp() }
) {
    // Theme colors are read once per composition and reused for the header, the empty state and
    // the list items, which receive them as the colors argument.
    val ry = AppTheme.currentTheme

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(ry.background())
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Modifier order matters here: clip comes before background so the fill is drawn with
            // rounded corners, and clickable comes after clip so the touch ripple stays inside the
            // rounded shape.
            Box(
                modifier = Modifier
                    .size(40.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .background(ry.surface())
                    .clickable { onBack() },
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    imageVector = Icons.Default.ArrowBack,
                    contentDescription = stringResource(StringRes.resourceIdk),
                    tint = ry.surfaceText(),
                    modifier = Modifier.size(22.dp)
                )
            }

            Spacer(Modifier.width(12.dp))

            Column {
                Text(
                    text = stringResource(StringRes.resourceIdp2),
                    color = ry.surfaceText(),
                    fontSize = 20.sp,
                    fontWeight = FontWeight.SemiBold
                )
                // The count is passed as a format argument to the string resource, so with 3
                // records the resource is formatted with 3; the header still shows 0 when the list
                // is empty.
                Text(
                    text = stringResource(StringRes.resourceIdZ1, records.size),
                    color = ry.onSurfaceVariant(),
                    fontSize = 13.sp
                )
            }
        }

        // With no records, the empty state replaces the list entirely and populateRecordItems is
        // never called, so the trailing item it adds does not appear either.
        if (records.isEmpty()) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(32.dp),
                contentAlignment = Alignment.Center
            ) {
                Column(
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Icon(
                        imageVector = Icons.Default.History,
                        contentDescription = null,
                        modifier = Modifier.size(64.dp),
                        tint = ry.muted()
                    )
                    Spacer(Modifier.height(16.dp))
                    Text(
                        text = stringResource(StringRes.resourceIdd2),
                        color = ry.onSurfaceVariant(),
                        fontSize = 16.sp
                    )
                    Text(
                        text = stringResource(StringRes.resourceIde2),
                        color = ry.muted(),
                        fontSize = 14.sp
                    )
                }
            }
        } else {
            // The 12dp spacedBy gap applies between every pair of entries, including the gap
            // between the last record and the trailing item added after the records.
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // The LazyListScope receiver is passed explicitly as this, because
                // populateRecordItems is a plain function rather than an extension.
                populateRecordItems(records, onRecordClick, onDeleteRecord, ry, this)
            }
        }
    }
}

/**
 * Adds one keyed entry per record followed by one trailing entry, so 2 records produce 3 list
 * entries. The rows are built by RecordRowItem with both callbacks, and the trailing entry by
 * ColoredCaptionItem with the theme colors.
 */
private fun populateRecordItems(
    records: List<HistoryRecord>,
    onRecordClick: (HistoryRecord) -> Unit,
    onDeleteRecord: (String) -> Unit,
    colors: ThemeColors,
    scope: androidx.compose.foundation.lazy.LazyListScope
): Unit = with(scope) {
    // Each row's key is its record id, looked up by index. LazyColumn requires keys to be unique,
    // so two records with the same id make composition fail. Keys also keep each row's state
    // attached to its record when the list order changes.
    items(
        count = records.size,
        key = { recordKey(records[it]) },
        itemContent = { RecordRowItem(records, onRecordClick, onDeleteRecord).invoke(this, it) }
    )
    // Added exactly once, after all the record rows and without a key, so it always sits at the
    // end of the list.
    item { ColoredCaptionItem(colors).renderHeader(this) }
}

/**
 * Uses the record id as the identity of a LazyColumn row; anything that reuses ids across records
 * breaks the uniqueness rule noted above.
 */
private fun recordKey(record: HistoryRecord): Any = record.id()

/**
 * Detail screen: a header with title and subtitle, a summary card (description, status, step
 * count, info), two tab buttons, and below them a lazy list of either steps or messages, chosen by
 * selectedTab.
 */
@Composable
fun RecordDetail(
    record: HistoryRecord,
    onBack: () -> Unit
) {
    val ry = AppTheme.currentTheme
    // Tab index kept with remember, so it survives recomposition but resets to 0 (steps) whenever
    // this composable leaves and re-enters composition. Only the values 0 and 1 are ever written,
    // by selectFirstTab and selectSecondTab.
    val selectedTab = remember { mutableStateOf(0) }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(ry.background())
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Box(
                modifier = Modifier
                    .size(40.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .background(ry.surface())
                    .clickable { invokeBack(onBack) },
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    imageVector = Icons.Default.ArrowBack,
                    contentDescription = stringResource(StringRes.resourceIdk),
                    tint = ry.surfaceText(),
                    modifier = Modifier.size(22.dp)
                )
            }

            Spacer(Modifier.width(12.dp))

            // The weight lets the text column take only the width left after the back button, so a
            // long title is cut with an ellipsis on one line instead of pushing the layout wider.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = record.title(),
                    color = ry.surfaceText(),
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Medium,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                Text(
                    text = record.subtitle(),
                    color = ry.onSurfaceVariant(),
                    fontSize = 12.sp
                )
            }
        }

        Card(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            shape = RoundedCornerShape(16.dp),
            colors = CardDefaults.cardColors(containerColor = ry.surface())
        ) {
            Column(
                modifier = Modifier.padding(16.dp)
            ) {
                Text(
                    text = stringResource(StringRes.resourceIdn2),
                    color = ry.muted(),
                    fontSize = 12.sp
                )
                Spacer(Modifier.height(4.dp))
                Text(
                    text = record.description(),
                    color = ry.surfaceText(),
                    fontSize = 15.sp
                )

                Spacer(Modifier.height(12.dp))

                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween
                ) {
                    Column {
                        Text(
                            text = stringResource(StringRes.resourceIdk2),
                            color = ry.muted(),
                            fontSize = 12.sp
                        )
                        // There is no else branch, so this when compiles only while the four
                        // branches cover every RecordStatus value; a new status needs a branch
                        // here and in RecordCard. The STOPPED label here comes from resourceIdob,
                        // while RecordCard's chip uses resourceIdX1.
                        val statusText = when (record.status()) {
                            RecordStatus.COMPLETED -> stringResource(StringRes.resourceIdY1)
                            RecordStatus.FAILED -> stringResource(StringRes.resourceIdf2)
                            RecordStatus.STOPPED -> stringResource(StringRes.resourceIdob)
                            RecordStatus.RUNNING -> stringResource(StringRes.resourceIdj2)
                        }
                        // Same status-to-color mapping that RecordCard uses for its icon tint and
                        // status chip.
                        val statusColor = when (record.status()) {
                            RecordStatus.COMPLETED -> ry.success()
                            RecordStatus.FAILED -> ry.error()
                            RecordStatus.STOPPED -> ry.warning()
                            RecordStatus.RUNNING -> ry.primary()
                        }
                        Text(
                            text = statusText,
                            color = statusColor,
                            fontSize = 14.sp
                        )
                    }

                    Column {
                        Text(
                            text = stringResource(StringRes.resourceIdl2),
                            color = ry.muted(),
                            fontSize = 12.sp
                        )
                        // The number shown is the size of the steps list, so it matches the number
                        // of entries on the steps tab.
                        Text(
                            text = record.steps().size.toString(),
                            color = ry.surfaceText(),
                            fontSize = 14.sp
                        )
                    }

                    Column {
                        Text(
                            text = stringResource(StringRes.resourceIdc2),
                            color = ry.muted(),
                            fontSize = 12.sp
                        )
                        Text(
                            text = record.info(),
                            color = ry.surfaceText(),
                            fontSize = 14.sp
                        )
                    }
                }
            }
        }

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Each tab box has weight 1, so the two tabs split the row equally. The selected tab
            // is filled with the primary color and gets white, medium-weight text. Padding comes
            // after clickable, so the padded area also responds to taps.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .clip(RoundedCornerShape(12.dp))
                    .background(if (getSelectedTab(selectedTab) == 0) ry.primary() else ry.surface())
                    .clickable { selectFirstTab(selectedTab) }
                    .padding(vertical = 12.dp),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = stringResource(StringRes.resourceIdo2),
                    color = if (getSelectedTab(selectedTab) == 0) Color.White else ry.onSurfaceVariant(),
                    fontSize = 14.sp,
                    fontWeight = if (getSelectedTab(selectedTab) == 0) FontWeight.Medium else FontWeight.Normal
                )
            }
            Box(
                modifier = Modifier
                    .weight(1f)
                    .clip(RoundedCornerShape(12.dp))
                    .background(if (getSelectedTab(selectedTab) == 1) ry.primary() else ry.surface())
                    .clickable { selectSecondTab(selectedTab) }
                    .padding(vertical = 12.dp),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = stringResource(StringRes.resourceIdg2),
                    color = if (getSelectedTab(selectedTab) == 1) Color.White else ry.onSurfaceVariant(),
                    fontSize = 14.sp,
                    fontWeight = if (getSelectedTab(selectedTab) == 1) FontWeight.Medium else FontWeight.Normal
                )
            }
        }

        Spacer(Modifier.height(8.dp))

        // Only 0 and 1 are handled. Because the setters write nothing else, no other value occurs;
        // any other value would leave the area below the tabs empty.
        when (getSelectedTab(selectedTab)) {
            0 -> {
                // An empty steps list shows a centered placeholder instead of an empty LazyColumn.
                if (record.steps().isEmpty()) {
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(32.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            text = stringResource(StringRes.resourceIdi2),
                            color = ry.muted(),
                            fontSize = 14.sp
                        )
                    }
                } else {
                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp)
                    ) {
                        addStepItems(record, this)
                    }
                }
            }
            1 -> {
                // The messages tab follows the same empty-or-list rule as the steps tab.
                if (record.messages().isEmpty()) {
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(32.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            text = stringResource(StringRes.resourceIdh2),
                            color = ry.muted(),
                            fontSize = 14.sp
                        )
                    }
                } else {
                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp)
                    ) {
                        addHistoryItems(record, ry, this)
                    }
                }
            }
        }
    }
}

/**
 * Reading value inside a composable subscribes the caller, so each place that reads the tab index
 * recomposes when it changes.
 */
private fun getSelectedTab(state: MutableState<Int>): Int = state.value

/**
 * Writing value schedules a recomposition of every reader of this state, which switches the tab
 * highlight and the list below.
 */
private fun setSelectedTab(state: MutableState<Int>, value: Int) { state.value = value }

private fun invokeBack(onBack: () -> Unit) = onBack()

/**
 * Handlers for the first and second tab buttons. Selecting the tab that is already active writes
 * the same value again.
 */
private fun selectFirstTab(selectedTab: MutableState<Int>) = setSelectedTab(selectedTab, 0)

private fun selectSecondTab(selectedTab: MutableState<Int>) = setSelectedTab(selectedTab, 1)

/**
 * Marks only the final index as last: with 3 steps, index 2 gets isLast = true, so that StepCard
 * leaves out its connector line and bottom padding.
 */
@Composable
private fun StepLabelItem(
    steps: List<RecordEntry>,
    index: Int
) {
    StepCard(steps[index], index == steps.size - 1)
}

/**
 * Reads the steps list once and adds one entry per step without keys, so entries are identified by
 * their position.
 */
private fun addStepItems(
    record: HistoryRecord,
    scope: androidx.compose.foundation.lazy.LazyListScope
): Unit = with(scope) {
    val steps = record.steps()
    items(
        count = steps.size,
        itemContent = { StepLabelItem(steps, it) }
    )
}

/**
 * Renders the message at the given index as a MessageBubble; the caller must pass an index within
 * the list.
 */
@Composable
private fun ContentTypeOfItemAlt(
    list: List<ChatMessage>,
    colors: ThemeColors,
    index: Int
) {
    MessageBubble(message = list[index])
}

/**
 * Adds one unkeyed entry per message, rendered through ContentTypeOfItemAlt by index.
 */
private fun addHistoryItems(
    record: HistoryRecord,
    colors: ThemeColors,
    scope: androidx.compose.foundation.lazy.LazyListScope
): Unit = with(scope) {
    val messages = record.messages()
    items(
        count = messages.size,
        itemContent = {
            ContentTypeOfItemAlt(messages, colors, it)
        }
    )
}

/**
 * Card for one record: a status circle, the title and description, a meta row (status chip,
 * subtitle, step count, info), and a delete icon that opens a confirmation dialog. onDelete runs
 * only after the user confirms.
 */
@Composable
@Suppress("LongMethod")
fun RecordCard(
    record: HistoryRecord,
    onClick: () -> Unit,
    onDelete: () -> Unit
) {
    val d = AppTheme.currentTheme
    // Dialog visibility is held per card with remember, starts hidden, and is changed only through
    // the helper functions below.
    val showDeleteDialog = remember { mutableStateOf(false) }

    // The dialog is part of the composition only while the flag is true. Dismissing it by tapping
    // outside or pressing back clears the flag without calling onDelete.
    if (getShowDeleteDialog(showDeleteDialog)) {
        AlertDialog(
            onDismissRequest = { dismissDeleteDialog(showDeleteDialog) },
            title = { Text(stringResource(StringRes.resourceIdb2), color = d.surfaceText()) },
            text = { Text(stringResource(StringRes.resourceIda2), color = d.onSurfaceVariant()) },
            confirmButton = {
                TextButton(onClick = {
                    onDelete()
                    updateDialogVisible(showDeleteDialog, false)
                }){
                    // this is the RowScope of the TextButton content, which renderLabel receives.
                    ErrorButtonLabel(colors = d).renderLabel(this)
                }
            },
            dismissButton = {
                TextButton(onClick = { updateDialogVisible(showDeleteDialog, false) }) {
                    TextButtonLabel(colors = d).renderLabel(this)
                }
            },
            containerColor = d.surface()
        )
    }

    // The whole card is clickable and calls onClick. A tap on the delete IconButton is handled by
    // that button, so it opens the dialog instead.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { onClick() },
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = d.surface())
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The circle behind the status icon uses the status color at 20% alpha, while the icon
            // itself is tinted with the same color at full strength.
            Box(
                modifier = Modifier
                    .size(48.dp)
                    .clip(CircleShape)
                    .background(
                        when (record.status()) {
                            RecordStatus.COMPLETED -> d.success().copy(alpha = 0.2f)
                            RecordStatus.FAILED -> d.error().copy(alpha = 0.2f)
                            RecordStatus.STOPPED -> d.warning().copy(alpha = 0.2f)
                            RecordStatus.RUNNING -> d.primary().copy(alpha = 0.2f)
                        }
                    ),
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    imageVector = when (record.status()) {
                        // STOPPED and RUNNING use the same icon and differ only in tint (warning
                        // versus primary).
                        RecordStatus.COMPLETED -> Icons.Default.CheckCircle
                        RecordStatus.FAILED -> Icons.Default.Warning
                        RecordStatus.STOPPED -> Icons.Default.PlayArrow
                        RecordStatus.RUNNING -> Icons.Default.PlayArrow
                    },
                    contentDescription = null,
                    tint = when (record.status()) {
                        RecordStatus.COMPLETED -> d.success()
                        RecordStatus.FAILED -> d.error()
                        RecordStatus.STOPPED -> d.warning()
                        RecordStatus.RUNNING -> d.primary()
                    },
                    modifier = Modifier.size(24.dp)
                )
            }

            Spacer(Modifier.width(16.dp))

            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = record.title(),
                    color = d.surfaceText(),
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Medium,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                Spacer(Modifier.height(4.dp))
                Text(
                    text = record.description(),
                    color = d.onSurfaceVariant(),
                    fontSize = 13.sp,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis
                )
                Spacer(Modifier.height(8.dp))
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Label and color are chosen together as a Pair and destructured. The chip
                    // background is the same color at 15% alpha.
                    val (statusLabel, statusColor) = when (record.status()) {
                        RecordStatus.COMPLETED -> stringResource(StringRes.resourceIdY1) to d.success()
                        RecordStatus.FAILED -> stringResource(StringRes.resourceIdf2) to d.error()
                        RecordStatus.STOPPED -> stringResource(StringRes.resourceIdX1) to d.warning()
                        RecordStatus.RUNNING -> stringResource(StringRes.resourceIdj2) to d.primary()
                    }
                    Text(
                        text = statusLabel,
                        color = statusColor,
                        fontSize = 11.sp,
                        fontWeight = FontWeight.Medium,
                        modifier = Modifier
                            .background(statusColor.copy(alpha = 0.15f), RoundedCornerShape(4.dp))
                            .padding(horizontal = 6.dp, vertical = 2.dp)
                    )
                    // The meta row does not wrap: its dot separators and texts share one line, and
                    // only the subtitle, step count and info are limited to one line each.
                    Text(
                        text = "·",
                        color = d.muted(),
                        fontSize = 12.sp
                    )
                    Text(
                        text = record.subtitle(),
                        color = d.muted(),
                        fontSize = 12.sp,
                        maxLines = 1
                    )
                    Text(
                        text = "·",
                        color = d.muted(),
                        fontSize = 12.sp
                    )
                    // The step count is passed as a format argument to resourceIdm2, so it always
                    // matches the steps list size.
                    Text(
                        text = stringResource(StringRes.resourceIdm2, record.steps().size),
                        color = d.muted(),
                        fontSize = 12.sp,
                        maxLines = 1
                    )
                    Text(
                        text = "·",
                        color = d.muted(),
                        fontSize = 12.sp
                    )
                    Text(
                        text = record.info(),
                        color = d.muted(),
                        fontSize = 12.sp,
                        maxLines = 1
                    )
                }
            }
            // Only shows the confirmation dialog; the record is deleted later, from the dialog's
            // confirm button.
            IconButton(onClick = { updateDialogVisible(showDeleteDialog, true) }) {
                DeleteIconButton(colors = d).renderIcon()
            }
        }
    }
}

/**
 * The getter and setter are the only access to the dialog flag; updateDialogVisible and
 * dismissDeleteDialog both route through setShowDeleteDialog.
 */
private fun getShowDeleteDialog(state: MutableState<Boolean>): Boolean = state.value

private fun setShowDeleteDialog(state: MutableState<Boolean>, value: Boolean) { state.value = value }

private fun updateDialogVisible(state: MutableState<Boolean>, visible: Boolean) = setShowDeleteDialog(state, visible)

private fun dismissDeleteDialog(showDeleteDialog: MutableState<Boolean>) =
    setShowDeleteDialog(showDeleteDialog, false)

/**
 * One timeline entry: a colored dot with a vertical connector below it, then a card with the step
 * number, time, title, content and optional details. isLast removes the connector and the bottom
 * padding so the timeline ends cleanly at the final step.
 */
@Composable
private fun StepCard(
    step: RecordEntry,
    isLast: Boolean
) {
    val c = AppTheme.currentTheme

    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.Top
    ) {
        Column(
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Box(
                modifier = Modifier
                    .size(16.dp)
                    .clip(CircleShape)
                    .background(
                        when (step.code()) {
                            "A" -> c.success()
                            "B" -> c.warning()
                            "?" -> c.muted()
                            else -> c.error()
                        }
                    )
            )
            // The connector has a fixed height of 80dp, so it does not grow or shrink with the
            // height of the card next to it.
            if (!isLast) {
                Box(
                    modifier = Modifier
                        .width(2.dp)
                        .height(80.dp)
                        .background(c.divider())
                )
            }
        }

        Spacer(Modifier.width(16.dp))

        // Every card except the last one gets 8dp of bottom padding to space the timeline entries.
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = if (isLast) 0.dp else 8.dp),
            shape = RoundedCornerShape(12.dp),
            colors = CardDefaults.cardColors(containerColor = c.surface())
        ) {
            Column(
                modifier = Modifier.padding(12.dp)
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top
                ) {
                    // Shows stepNumber() as stored rather than the list position, so a step whose
                    // number is 3 reads "Step 3" wherever it sits in the list.
                    Text(
                        text = "Step ${step.stepNumber()}",
                        color = c.primary(),
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Medium
                    )
                    Text(
                        text = formatTimeHms(step.timestamp()),
                        color = c.muted(),
                        fontSize = 11.sp
                    )
                }
                Spacer(Modifier.height(4.dp))
                Text(
                    text = step.title(),
                    color = c.secondary(),
                    fontSize = 12.sp
                )
                Spacer(Modifier.height(8.dp))
                Text(
                    text = step.content(),
                    color = c.surfaceText(),
                    fontSize = 13.sp
                )
                // Details appear only when they contain non-whitespace characters, and are cut to
                // three lines with an ellipsis.
                if (!step.details().isBlank()) {
                    Spacer(Modifier.height(8.dp))
                    Text(
                        text = step.details(),
                        color = c.onSurfaceVariant(),
                        fontSize = 12.sp,
                        maxLines = 3,
                        overflow = TextOverflow.Ellipsis
                    )
                }
            }
        }
    }
}

/**
 * Formats an epoch-millisecond timestamp as a 24-hour, zero-padded time of day, using the default
 * locale and time zone. A timestamp of 0 or less returns an empty string, so the step shows no
 * time. A new formatter is created on each call, because SimpleDateFormat instances are not
 * thread-safe to share.
 */
private fun formatTimeHms(timestamp: Long): String {
    if (timestamp <= 0) return ""
    return SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(Date(timestamp))
}
